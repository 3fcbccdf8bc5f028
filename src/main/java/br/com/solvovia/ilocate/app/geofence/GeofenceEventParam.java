package br.com.solvovia.ilocate.app.geofence;

import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.log.JsonWriter;
import br.com.solvovia.ilocate.app.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe que é utilizada em conjunto com {@link SouNormemexGeofence} ou {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}<br>
 * Cada parâmetro por evento da Geofence deve ter um desses objetos criado.
 *
 */
public class GeofenceEventParam {
    //Código do tipo de evento, veja SouNormemexGeofence.Event
    private int eventType;
    //ID da estratégia a ser chamada. @see {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
    private int actionId;
    //Cada objeto dentro do banco de dados tem GeofenceID.
    private long geofenceId;
    //Um Hashmap<String,String> convertido para uma string.
    private String params;
    //Id no banco de dados.
    private long id;

    /**
     * All fields stay zero or null here, so params stays null until setParams or setValue is
     * called.
     */
    public GeofenceEventParam() {
    }

    /**
     * Cria uma nova instância desta classe.
     * @param eventType se é um evento de entrada, saída ou loitering
     * @see SouNormemexGeofence.Event
     * @param actionId
     */
    public GeofenceEventParam(SouNormemexGeofence.Event eventType, int actionId) {
        // Stores the numeric code, so getEventType and setEventType work with the same values as
        // SouNormemexGeofence.Event.getCode(). geofenceId and id stay 0 until they are set.
        this.eventType = eventType.getCode();
        this.actionId = actionId;
    }

    /**
     * Cria uma nova instância desta classe.
     * @param id.Ganhamos quando o objeto é salvo no banco de dados.
     * @param eventType Se é um evento de entrada, saída ou loitering.
     * @see SouNormemexGeofence.Event
     * @param actionId
     * @param geofenceId
     * @param params see {@link #getParams}
     */
    public GeofenceEventParam(int id, int eventType, int actionId, long geofenceId, String params) {
        // The int id is widened into the long field.
        this.eventType = eventType;
        this.actionId = actionId;
        this.geofenceId = geofenceId;
        this.params = params;
        this.id = id;
    }
    /**
     * Parâmetros que são enviados para a {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
     * @param params
     */
    public void setParams(Map<String, String> params) {
        // The map is serialized to JSON at call time. Later changes to the caller's map are not
        // reflected here.
        this.params = GsonHelper.getInstance().toJson(params);
    }

    /**
     * Pegar mapa de parâmetros alocados no objeto {@link #setParams}
     * @ return mapa de parâmetros
     */
    public HashMap<String, String> getMap() {
        // A new map is parsed from the JSON text on every call. Edits to the returned map are not
        // stored unless passed back through setParams.
        return GsonHelper.getInstance().parseString(params, HashMap.class);
    }

    /**
     * Qual evento deve ser manipulado pela {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
     * @return {@link SouNormemexGeofence.Event}
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * Qual evento deve ser manipulado pela {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
     * @param eventType
     */
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    /**
     * Qual a estratégia que deve ser utilizada para manipular este evento
     * @return id
     */
    public int getActionId() {
        return actionId;
    }
    /**
     * Qual a estratégia que deve ser utilizada para manipular este evento
     * @param actionId
     */
    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
    /**
     * Id da geofence.
     * @return geofenceId
     */
    public long getGeofenceId() {
        return geofenceId;
    }
    /**
     * Id da geofence
     * @param geofenceId
     */
    public void setGeofenceId(long geofenceId) {
        this.geofenceId = geofenceId;
    }
    /**
     * Retorna a String que possui o Hashmap dos parâmetros enviados para a {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
     * @return parâmetros em string
     */
    public String getParams() {
        return params;
    }
    /**
     * Salva a String com o Hashmap dos parâmetros enviados para a {@link br.com.solvovia.ilocate.app.geofence.GeofenceStrategy}
     * @param value
     */
    public void setValue(String value) {
        // Stores the raw text as given, with no parsing. getMap only yields the pairs if this
        // holds a JSON object of string keys and values.
        this.params = value;
    }
    /**
     * Pegar id deste objeto, é gerado apenas quando este objeto é salvo no banco de dados.
     * @return id
     */
    public long getId() {
        return id;
    }
    /**
     * Salva o id deste objeto.
     * @param id
     */
    public void setId(long id) {
        this.id = id;
    }
    /**
     * Printa o objeto através do objeto {@link JsonWriter}.
     */
    public void printOut(){
        // Writes to the log under the shared GeofenceUtils.TAG, so geofence output can be filtered
        // by one tag.
        Logger l = new Logger(GeofenceUtils.TAG);
        l.enforceBlock("params",new JsonWriter(this));
    }
}
