/*
 * Wraps one Paho MqttClient for a broker given as URL and port, with one topic for publishing and
 * one for subscribing. connect attaches any callback stored by setCallback and opens the
 * connection only if it is not already open. publish and subscribe use that same client, so they
 * need a prior connect. disconnect forces the session down and discards the client, so the next
 * connect builds a new one.
 */
package br.com.normemex.module.mqtt;

import br.com.normemex.module.util.LogUtils;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Holds at most one Paho client, bound to fixed publish and subscribe topics. The client is
 * created on the first connect and closed and dropped on disconnect.
 */
public class SouNormemexMqttClient {
    private final String MQTT_HOST = "%s:%s";

    private MqttCallback callback;
    private MqttClient client;


    private final String URL;
    private final String PORT;
    private final String TOPIC_PUB;
    private final String TOPIC_SUB;
    private final String MQTT_ACCOUNT;
    private final String MQTT_PASSWORD;


    public SouNormemexMqttClient( String URL, String PORT, String TOPIC_PUB, String TOPIC_SUB ) {
        this.URL = URL;
        this.PORT = PORT;
        this.TOPIC_PUB = TOPIC_PUB;
        this.TOPIC_SUB = TOPIC_SUB;
        // Empty strings rather than null, so credentials can call isEmpty without a null check.
        MQTT_ACCOUNT = "";
        MQTT_PASSWORD = "";
    }

    public SouNormemexMqttClient( String URL, String PORT, String TOPIC_PUB, String TOPIC_SUB, String MQTT_ACCOUNT, String MQTT_PASSWORD ) {
        this.URL = URL;
        this.PORT = PORT;
        this.TOPIC_PUB = TOPIC_PUB;
        this.TOPIC_SUB = TOPIC_SUB;
        this.MQTT_ACCOUNT = MQTT_ACCOUNT;
        this.MQTT_PASSWORD = MQTT_PASSWORD;
    }

    /**
     * Connects with Paho default options and the account, if any. clientId only takes effect when
     * no client exists yet. The callback is attached on every call, so setCallback must come before connect.
     */
    public void connect( String clientId ) throws Exception {
        if ( client == null ) {
            String host = String.format( MQTT_HOST, URL, PORT );
            client = new MqttClient( host, clientId, new MemoryPersistence() );


        }
        if ( callback != null ) {
            client.setCallback( callback );
        }
        if ( !client.isConnected() ) {
            client.connect( credentials( new MqttConnectOptions() ) );

        }
    }


    /**
     * Handles the client like connect(String). A new connection uses the given socket factory,
     * MQTT 3.1.1, a 600-second keep-alive and no connection timeout, so the call waits until the
     * link succeeds or fails. With cleanSession false the broker keeps this client id's session
     * between connections. These options apply only when the client is not yet connected.
     */
    public void connect( String clientId, SSLSocketFactory sslSocket, boolean cleanSession ) throws Exception {
        if ( client == null ) {
            String host = String.format( MQTT_HOST, URL, PORT );
            client = new MqttClient( host, clientId, new MemoryPersistence() );


        }
        if ( callback != null ) {
            client.setCallback( callback );
        }
        if ( !client.isConnected() ) {
            MqttConnectOptions options = credentials( new MqttConnectOptions() );

            options.setSocketFactory( sslSocket );

            options.setMqttVersion( MqttConnectOptions.MQTT_VERSION_3_1_1 );
            options.setKeepAliveInterval( 600 );
            options.setConnectionTimeout( 0 );
            options.setCleanSession( cleanSession );
            client.connect( options );

        }
    }

    public void disconnect() throws Exception {
        LogUtils.debug( getClass(), "disconnect mqtt" );
        if ( client != null && client.isConnected() ) {
            // A client that exists but is not connected skips this block and is kept, along with
            // its client id, for the next connect. close follows the forced disconnect and the
            // reference is cleared, because a closed Paho client cannot be reused.
            client.disconnectForcibly();
            client.close();
            client = null;
            LogUtils.debug( getClass(), "disconnected" );
        }
    }

    /**
     * An empty account, as the constructor without one stores, connects anonymously.
     */
    private MqttConnectOptions credentials( MqttConnectOptions options ) {
        if ( !MQTT_ACCOUNT.isEmpty() ) {
            options.setUserName( MQTT_ACCOUNT );
            options.setPassword( MQTT_PASSWORD.toCharArray() );
        }
        return options;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void publish( String message ) throws Exception {
        // Publishes at QoS 0, not retained. The text is encoded with the platform default charset,
        // and client stays null until the first connect.
        client.publish( TOPIC_PUB, message.getBytes(), 0, false );
    }

    public void publish( String message, int Qos, boolean retained ) throws Exception {
        client.publish( TOPIC_PUB, message.getBytes(), Qos, retained );
    }


    public void setCallback( MqttCallback callback ) {
        this.callback = callback;
    }


    public void subscribe() throws Exception {
        client.subscribe( TOPIC_SUB );
    }
}
