/*
 * Holds the fields of an OAuth token response, plus company, user and service identifiers, and
 * copies them to and from a flat JSONObject. decode reads each of the nine keys with the required
 * getters, so the source must carry all of them. encode writes the same keys back, so the two
 * methods mirror each other. toString reuses encode to produce the JSON text.
 */
package br.com.normemex.module.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTokenModel extends GenericModel {

    /**
     * JSON key names shared by decode and encode, so changing one changes both the expected input
     * and the produced output.
     */
    private final String ACCESS_TOKEN = "access_token";
    private final String TOKEN_TYPE = "token_type";
    private final String REFRESH_TOKEN = "refresh_token";
    private final String EXPIRES_IN = "expires_in";
    private final String SCOPE = "scope";
    private final String COMPANY_ID = "company_id";
    private final String USER_ID = "user_id";
    private final String SERVICE_ID = "service_id";
    private final String ADM = "adm";
    /**
     * Text that toString returns when encode throws JSONException.
     */
    private final String JSONEXCEPTION = "ERROR";

    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private String scope;
    private String adm;
    private Long expiresIn;
    private Long companyId;
    private Long userId;
    private Long serviceId;

    public OAuthTokenModel() {

    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken( String accessToken ) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType( String tokenType ) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken( String refreshToken ) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope( String scope ) {
        this.scope = scope;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm( String adm ) {
        this.adm = adm;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn( Long expiresIn ) {
        this.expiresIn = expiresIn;
    }


    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId( Long companyId ) {
        this.companyId = companyId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId( Long userId ) {
        this.userId = userId;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId( Long serviceId ) {
        this.serviceId = serviceId;
    }

    /**
     * Fields are set in the order of the calls below. A missing key, or a value that getLong
     * cannot turn into a number, throws JSONException at that key. The fields set before it keep
     * their new values and the rest stay untouched. For example, input without scope sets
     * accessToken, adm, companyId, expiresIn and refreshToken, then throws.
     */
    @Override
    public void decode( JSONObject json ) throws JSONException {
        setAccessToken( json.getString( ACCESS_TOKEN ) );
        setAdm( json.getString( ADM ) );
        setCompanyId( json.getLong( COMPANY_ID ) );
        setExpiresIn( json.getLong( EXPIRES_IN ) );
        setRefreshToken( json.getString( REFRESH_TOKEN ) );
        setScope( json.getString( SCOPE ) );
        setServiceId( json.getLong( SERVICE_ID ) );
        setTokenType( json.getString( TOKEN_TYPE ) );
        setUserId( json.getLong( USER_ID ) );

    }

    /**
     * org.json drops a key whose value is null, so a field that was never set is missing from the
     * result. Passing that result back to decode then throws for the missing key.
     */
    @Override
    public JSONObject  encode() throws JSONException {
        JSONObject json = new JSONObject();
        json.put( ACCESS_TOKEN, getAccessToken() );
        json.put( ADM, getAdm() );
        json.put( COMPANY_ID, getCompanyId() );
        json.put( EXPIRES_IN, getExpiresIn() );
        json.put( REFRESH_TOKEN, getRefreshToken() );
        json.put( SCOPE, getScope() );
        json.put( SERVICE_ID, getServiceId() );
        json.put( TOKEN_TYPE, getTokenType() );
        json.put( USER_ID, getUserId() );
        return json;
    }

    @Override
    public String toString() {
        // Starts from the fallback so that, if encoding fails, the empty catch leaves it in place.
        String json = JSONEXCEPTION;
        try {
            json = encode().toString();
        } catch ( JSONException e ) {
        }
        return json;
    }
}
