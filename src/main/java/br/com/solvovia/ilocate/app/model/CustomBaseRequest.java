package br.com.solvovia.ilocate.app.model;

/**
 * Answer envelope {code, message, data} whose data has the type T.
 */
public class CustomBaseRequest<T> extends BaseRequest {

    private T data;

    public T getData() {
        return data;
    }
}
