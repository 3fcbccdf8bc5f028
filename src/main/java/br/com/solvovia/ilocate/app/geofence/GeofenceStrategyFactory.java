package br.com.solvovia.ilocate.app.geofence;

import android.util.Log;

/**
 * Fabrica de estratégias para eventos de geofence.
 * Retorna a implementação de uma {@link GeofenceStrategy} a partir do seu ID.
 *
 */

public class GeofenceStrategyFactory {

    /**
     * ID para a ShiftGeofenceStrategy
     */
    public static final int SHIFT_EVENT = 10;

    /**
     * Cria a execução de uma {@link GeofenceStrategy} dependendo do {@link GeofenceEventParam}.
     * @param strategy ID da {@link GeofenceStrategy}.
     * @return a estratégia. Se o ID for inválido, um {@link DefaultStrategy} será retornado.
     */
    public static GeofenceStrategy getStrategy(int strategy) {
        GeofenceStrategy endStrategy;
        // An unknown ID never throws. It falls back to DefaultStrategy, so a wrong actionId only
        // shows up as a log warning. Each call returns a new instance.
        switch (strategy){
            case GeofenceStrategyFactory.SHIFT_EVENT: {
                endStrategy = new ShiftGeofenceStrategy();
                break;
            }
            default:{
                endStrategy = new DefaultStrategy();
                break;
            }

        }
        return endStrategy;
    }

    /**
     * Estratégia padrão, apenas registra o evento no log.
     */
    static class DefaultStrategy implements GeofenceStrategy {
        @Override
        public void execute(int eventType, GeofenceEventParam param) {
            Log.w(GeofenceUtils.TAG, "Called default strategy");
            // param must be non-null; only its contents are logged, nothing is executed.
            param.printOut();
        }
    }
}
