/*
 * Sends blocking HTTP requests through HttpURLConnection, with each connection opened via the New
 * Relic instrumentation wrapper, and turns the reply body into a JSONObject. Every method opens a
 * new connection and sets method and headers, and POST and PUT write an optional JSON body. Each
 * then calls getResponseCode, which completes the request, and passes the status, mapped through
 * Status.get, to an optional OnStatusReceived listener. The GET and POST methods then read the
 * success or error stream, unzip it where the server declares gzip, and join its lines and parse
 * them. PUT stops after reporting the status.
 */
package br.com.normemex.module.network;

import br.com.normemex.module.util.LogUtils;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    /**
     * Buffer size, in characters, of each BufferedReader that reads a response body.
     */
    private final int BUFFER_SIZE_8K = 8152;
    /**
     * Names of the credential headers sent by every method except hasConnection and the first get.
     */
    private final String X_KEY = "X-Key";
    private final String X_SECRET = "X-Secret";

    /**
     * Named HTTP statuses reported to OnStatusReceived. The response stream is chosen from the raw
     * code, not from this enum.
     */
    public enum Status {
        None,
        Http200,
        Http201,
        Http400,
        Http401,
        Http403,
        Http404,
        Http500,
        Http501,
        Http503;

        /**
         * Only the listed codes map to their constant. Any other code, for example 204 or 302,
         * gives None.
         */
        public static Status get( final int status ) {
            switch ( status ) {
                case 200: {
                    return Http200;
                }
                case 201: {
                    return Http201;
                }
                case 400: {
                    return Http400;
                }
                case 401: {
                    return Http401;
                }
                case 403: {
                    return Http403;
                }
                case 404: {
                    return Http404;
                }
                case 500: {
                    return Http500;
                }
                case 501: {
                    return Http501;
                }
                case 503: {
                    return Http503;
                }
                default: {
                    return None;
                }
            }
        }
    }


    /**
     * Called once per request, before the body is read, with the mapped status.
     */
    public interface OnStatusReceived {
        void onReceive( final Status status );
    }


    public Request() {

    }


    /**
     * Este método irá verificar se a requisição possui conexão ativa
     *
     * Requires Permission: android.Manifest.permission.INTERNET
     *
     * @return true or false
     * */

    public boolean hasConnection() throws IOException, IllegalArgumentException {
        // The 1500 ms timeout bounds only the connect, and no read timeout is set. An unreachable
        // host ends in an IOException rather than false. Only 200 or 201 gives true, so a 204
        // reply gives false.
        final HttpURLConnection urlc = (HttpURLConnection) HttpInstrumentation.openConnection( ( new URL( "http://www.google.com" ) ).openConnection() );
        urlc.setConnectTimeout( 1500 );
        urlc.connect();
        try {
            // The second getResponseCode reuses the status already read on this connection.
            return Status.get( urlc.getResponseCode() ).equals( Status.Http200 )
                    || Status.get( urlc.getResponseCode() ).equals( Status.Http201 );
        } finally {
            urlc.disconnect();
        }
    }

    /**
     * Este método envia uma requisição GET
     * @param  url (String)
     * @param  listener(OnStatusReceived)
     *
     * Requires Permission: android.Manifest.permission.INTERNET
     *
     * @return JSONObject
     */
    public JSONObject get( final String url, final OnStatusReceived listener )
            throws IOException, IllegalArgumentException, NullPointerException, JSONException {

        InputStream instream = null;

        URL domain = new URL(url);


         // No connect or read timeout is set here.
         HttpURLConnection httpCon = (HttpURLConnection) HttpInstrumentation.openConnection(domain.openConnection());
        httpCon.setRequestMethod( "GET" );

        // getResponseCode sends the request and waits for the status line. The listener therefore
        // hears the status on the calling thread, before the body is read.
        if (listener != null) {
            listener.onReceive(Status.get(httpCon.getResponseCode()));
        }
        LogUtils.debug( getClass(), "status:" + httpCon.getResponseCode() );
        // 200 and 201 read the input stream, and every other status reads the error stream. An
        // error body is therefore parsed and returned, not thrown. If the server sends no body,
        // getErrorStream returns null and an empty body is read.
        switch ( httpCon.getResponseCode() ) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED: {
                instream = httpCon.getInputStream();
                break;
            }
            default: {
                instream = httpCon.getErrorStream() != null ? httpCon.getErrorStream() : new ByteArrayInputStream( new byte[0] );
                break;
            }
        }

        // Lines are joined without separators. The body must be a single JSON object, so an array
        // or an empty body, such as a status sent without an error body, throws JSONException.
        BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "utf-8"), BUFFER_SIZE_8K);

        final StringBuilder json = new StringBuilder();

        for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
            json.append( line );
        }

        reader.close();
        return JSONObjectInstrumentation.init( json.toString() );
    }


    /**
     * Este método envia uma requisição GET
     * @param  url (String)
     * @param  listener(OnStatusReceived)
     *
     * Requires Permission: android.Manifest.permission.INTERNET
     *
     * @return JSONObject
     */

    public JSONObject get(final String url, final String xKey, final String xSecret, final OnStatusReceived listener )
            throws IOException, JSONException, IllegalArgumentException, NullPointerException {

        InputStream instream = null;

        URL domain = new URL(url);
        HttpURLConnection httpCon = (HttpURLConnection) HttpInstrumentation.openConnection( domain.openConnection() );
        httpCon.setRequestProperty( X_KEY, xKey );
        httpCon.setRequestProperty( X_SECRET, xSecret );
        httpCon.setRequestMethod( "GET" );
        httpCon.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8" );
        // Because Accept-Encoding is set here by hand, the reply may arrive gzip-compressed. It is
        // unpacked below when the server says so.
        httpCon.setRequestProperty( "Accept-Encoding", "gzip" );

        if ( listener != null ) {
            listener.onReceive( Status.get( httpCon.getResponseCode() ) );
        }


        switch ( httpCon.getResponseCode() ) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED: {
                instream = httpCon.getInputStream();
                break;
            }
            default: {
                instream = httpCon.getErrorStream() != null ? httpCon.getErrorStream() : new ByteArrayInputStream( new byte[0] );
                break;
            }
        }

        // Applies to the error stream as well. An empty fallback stream under a gzip header makes
        // the GZIPInputStream constructor throw EOFException, an IOException, because it reads the
        // gzip header at once.
        if (httpCon.getHeaderField("Content-Encoding") != null && httpCon.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip") ) {
            instream = new GZIPInputStream( instream );
        }

        BufferedReader reader = new BufferedReader( new InputStreamReader( instream, "utf-8" ), BUFFER_SIZE_8K );

        final StringBuilder json = new StringBuilder();

        for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
            json.append( line );
        }

        reader.close();

        return JSONObjectInstrumentation.init( json.toString() );
    }

    /**
     * Este método envia uma requisição POST
     * @param  url
     * @param  listener
     * @param  json
     *
     * @return JSONObject
     * @throws IOException, JSONException
     */
    public JSONObject post(final String url, final String xKey, final String xSecret, JSONObject json, final OnStatusReceived listener )
            throws IOException, JSONException, IllegalArgumentException, NullPointerException {

        InputStream instream = null;

        URL domain = new URL( url );
        HttpURLConnection httpCon = (HttpURLConnection) HttpInstrumentation.openConnection( domain.openConnection() );
        httpCon.setDoInput( true );
        httpCon.setDoOutput( true );
        httpCon.setRequestProperty( X_KEY, xKey );
        httpCon.setRequestProperty( X_SECRET, xSecret );
        httpCon.setRequestMethod( "POST" );
        httpCon.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8" );
        httpCon.setRequestProperty( "Accept-Encoding", "gzip" );

        // The body is written as UTF-8 JSON text before the first getResponseCode, because that
        // call completes the request and the output stream can no longer be opened afterwards. A
        // null json sends no body.
        if ( json != null ) {

            final OutputStream outputStream = httpCon.getOutputStream();
            final DataOutputStream outstream = new DataOutputStream( outputStream );
            final byte[] data = json.toString().getBytes( "UTF-8" );
            outstream.write( data );
            outstream.flush();
            outstream.close();
        }

        if ( listener != null ) {
            listener.onReceive( Status.get( httpCon.getResponseCode() ) );
        }



        // Same stream choice as the GET methods: error bodies are parsed and returned, not thrown.
        switch ( httpCon.getResponseCode() ) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED: {
                instream = httpCon.getInputStream();
                break;
            }
            default: {
                instream = httpCon.getErrorStream() != null ? httpCon.getErrorStream() : new ByteArrayInputStream( new byte[0] );
                break;
            }
        }

        if (httpCon.getHeaderField("Content-Encoding") != null && httpCon.getHeaderField("Content-Encoding").equalsIgnoreCase("gzip") ) {
            instream = new GZIPInputStream( instream );
        }

        BufferedReader reader = new BufferedReader( new InputStreamReader( instream, "utf-8" ), BUFFER_SIZE_8K );

        final StringBuilder out = new StringBuilder();

        for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
            out.append( line );
        }

        reader.close();

        return JSONObjectInstrumentation.init( out.toString() );
    }


    /**
     * Writes the optional JSON body like post but returns nothing. The reply body is never read,
     * and the status reaches the caller only through the listener.
     */
    public void put(final String url, final String xKey, final String xSecret, final JSONObject json, final OnStatusReceived listener )
            throws MalformedURLException, IOException, IllegalAccessError, IllegalStateException, NullPointerException {
        final URL domain = new URL( url );
        final HttpURLConnection httpCon = (HttpURLConnection) HttpInstrumentation.openConnection( domain.openConnection() );
        httpCon.setDoOutput( true );
        httpCon.setRequestProperty( X_KEY, xKey );
        httpCon.setRequestProperty( X_SECRET, xSecret );
        httpCon.setRequestMethod( "PUT" );

        if ( json != null ) {
            final DataOutputStream outstream = new DataOutputStream( httpCon.getOutputStream() );
            outstream.write( json.toString().getBytes( "UTF-8" ) );
            outstream.close();
        }

        if ( listener != null ) {
            listener.onReceive( Status.get( httpCon.getResponseCode() ) );
        }
    }


}
