package br.com.solvovia.ilocate.app.geofence;

/**
 * Esta interface foi criada para manipular um evento por {@link SouNormemexGeofence}.</br>
 * Vá em {@link SouNormemexGeofence#setEventTypes} para mais informações sobre os tipos de eventos existentes.
 *
 */
public interface GeofenceStrategy {

    /**
     * Executa o objeto.
     * @param eventType se o evento foi de entrada na geofence, de saída ou loitering. Veja {@link SouNormemexGeofence#setEventTypes}.
     * @param param com os parâmetros salvos no banco de dados. Nota: Através do método {@link GeofenceEventParam#getMap()} você pode
     * obter um Hashmap com todos os parâmetros necessários para executar o comando.
     */
    public void execute(int eventType, GeofenceEventParam param);
}
