/*
 * Holds login data for a worker: names, phones, id and feature flags, nested as LoginRequest, then
 * Data, then WorkerPhonesList. The constructor creates an empty Data, so getData is non-null until
 * setData replaces it. Data's field initializers give every value a non-null default.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class LoginRequest extends BaseRequest implements Serializable {
    private Data data;

    public LoginRequest() {
        data = new Data();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    public class Data implements Serializable {
        /**
         * Defaults avoid nulls: strings start empty, flags start false and workerId starts at -1
         * rather than null.
         */
        private String workerBasePhone = "";
        private String serviceName = "";
        private String workerOlPhone = "";
        private Boolean RESTRICTED_MODE = false;
        private String workerName = "";
        private Boolean DISPATCHER_COL_ENTREGA = false;
        private Long workerId = -1L;
        private Boolean workerDiskCook = false;
        private Boolean firstLogin = false;
        /**
         * Created together with Data, so getWorkerBasePhoneList is non-null unless this field is
         * overwritten.
         */
        private WorkerPhonesList workerBasePhoneList = new WorkerPhonesList();

        /**
         * Repairs a null field to false and stores it, so this getter changes state and later
         * reads return the stored false. The other Boolean getters return a null as is once it is
         * set.
         */
        public Boolean getWorkerDiskCook() {
            if (workerDiskCook == null) {
                workerDiskCook = false;
            }
            return workerDiskCook;
        }


        public void setWorkerDiskCook(Boolean workerDiskCook) {
            this.workerDiskCook = workerDiskCook;
        }

        public WorkerPhonesList getWorkerBasePhoneList() {
            return workerBasePhoneList;
        }

        public String getWorkerOlPhone() {
            return workerOlPhone;
        }

        public void setWorkerOlPhone(String workerOlPhone) {
            this.workerOlPhone = workerOlPhone;
        }

        public String getWorkerBasePhone() {
            return workerBasePhone;
        }

        public void setWorkerBasePhone(String workerBasePhone) {
            this.workerBasePhone = workerBasePhone;
        }

        public Boolean getRESTRICTED_MODE() {
            return RESTRICTED_MODE;
        }

        public void setRESTRICTED_MODE(Boolean RESTRICTED_MODE) {
            this.RESTRICTED_MODE = RESTRICTED_MODE;
        }

        public String getWorkerName() {
            return workerName;
        }

        public void setWorkerName(String workerName) {
            this.workerName = workerName;
        }

        public Boolean getDISPATCHER_COL_ENTREGA() {
            return DISPATCHER_COL_ENTREGA;
        }

        public void setDISPATCHER_COL_ENTREGA(Boolean DISPATCHER_COL_ENTREGA) {
            this.DISPATCHER_COL_ENTREGA = DISPATCHER_COL_ENTREGA;
        }

        public Long getWorkerId() {
            return workerId;
        }

        public void setWorkerId(Long workerId) {
            this.workerId = workerId;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public Boolean getFirstLogin() {
            return firstLogin;
        }

        /**
         * Inner class of Data. Its getters expose the upper-case fields under camelCase names, and
         * getFoodWorkerPhoneNumber reads the _FOOD field.
         */
        public class WorkerPhonesList implements Serializable {
            private String NORMEMEX_WORKER_PHONE_NUMBER = "";
            private String NORMEMEX_WORKER_PHONE_NUMBER_FOOD = "";

            public String getNormemexWorkerPhoneNumber() {
                return NORMEMEX_WORKER_PHONE_NUMBER;
            }

            public String getFoodWorkerPhoneNumber() {
                return NORMEMEX_WORKER_PHONE_NUMBER_FOOD;
            }

        }
    }
}
