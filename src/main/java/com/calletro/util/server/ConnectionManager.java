/*
 * Provides a static entry point for HTTP calls that forwards each request to one shared
 * HttpClientContract installed by init. The installed client does the work and signals failures as
 * APConnectionException. init must run before any do method is called and before an HttpTask is
 * constructed, since HttpTask reads getGeneralClient when it is created.
 */
package com.calletro.util.server;

import com.calletro.util.exception.APException.APConnectionException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConnectionManager
{

    /**
     * Static and shared by every caller; until init runs it is null and any do method throws
     * NullPointerException.
     */
    static HttpClientContract generalClient;

    public static boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doDelete(url, params, headers);
    }

    public static String doGet(String url, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doGet(url, headers);
    }

    public static ResponseWrapper doGetFullResponse(String url, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doGetFullResponse(url, headers);
    }

    public static String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPatch(url, params, headers);
    }

    public static String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPost(url, params, headers);
    }


    public static String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPut(url, params, headers);
    }

    public static HttpClientContract getGeneralClient()
    {
        return ConnectionManager.generalClient;
    }

    /**
     * Replaces the client for later calls; an HttpTask already created keeps the client it read at
     * construction.
     */
    public static void init(HttpClientContract generalClient)
    {
        ConnectionManager.generalClient = generalClient;
    }

    /**
     * The String-entity overloads send a prepared body, while the Map overloads send key-value
     * parameters. Which one HttpTask uses depends on whether it holds an entity.
     */
    public static String doPatch(String url, String entity, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPatch(url, entity, headers);
    }

    public static String doPost(String url, String entity, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPost(url, entity, headers);
    }

    public static String doPut(String url, String entity, Map<String, String> headers) throws APConnectionException
    {
        return generalClient.doPut(url, entity, headers);
    }

    /**
     * This is the contract the installed client must fulfill. doGetBinary and headerRequest are
     * part of it but have no static forwarder here, so callers reach them through
     * getGeneralClient.
     */
    public interface HttpClientContract
    {

        /**
         * Reports the outcome as a boolean; HttpTask hands it back to its listener as the string
         * true or false.
         */
        boolean doDelete(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException;

        String doGet(String url, Map<String, String> headers) throws APConnectionException;

        ResponseWrapper doGetFullResponse(String url, Map<String, String> headers) throws APConnectionException;

        InputStream doGetBinary(String url, Map<String, String> headers) throws APConnectionException;

        String doPut(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException;

        String doPut(String url, String entity, Map<String, String> headers) throws APConnectionException;

        String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException;

        String doPost(String url, String entity, Map<String, String> headers) throws APConnectionException;

        String doPatch(String url, Map<String, String> params, Map<String, String> headers) throws APConnectionException;

        String doPatch(String url, String entity, Map<String, String> headers) throws APConnectionException;

        HashMap<String, String> headerRequest(String stringedHeaders, Map<String, String> param) throws APConnectionException;
    }

}
