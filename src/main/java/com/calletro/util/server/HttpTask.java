/*
 * Runs one HTTP request off the main thread through an HttpClientContract and reports back to an
 * AsyncTaskListener. onPreExecute calls onTaskStart, and doInBackground picks the request by the
 * action flag set at construction. onPostExecute then delivers either the response string or the
 * exception caught in the background. mException carries failures from the worker thread to
 * onPostExecute.
 */
package com.calletro.util.server;

import android.os.AsyncTask;
import android.util.Log;

import com.calletro.util.StringUtil;
import com.calletro.util.StringUtil.UrlParseResult;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException.APConnectionException;
import com.calletro.util.server.ConnectionManager.HttpClientContract;
import com.calletro.util.server.ServerUtil.EncodingFormat;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Void, Void, String>
{
    private AsyncTaskListener<String> mListener;
    private String mUrl;
    private Map<String, String> mHeaders;
    /**
     * Exactly one flag is set by setActionType. doInBackground tests them in the order GET, POST,
     * PUT, PATCH and treats none set as DELETE.
     */
    private boolean mDoGet, mDoPost, mDoPut, mDoDelete, mDoPatch;
    private String mEntity;
    private EncodingFormat mEncodingFormat;
    private Exception mException = null;
    /**
     * Read once when the task is created, so ConnectionManager.init must already have run;
     * setHttpClient can replace it before execute.
     */
    private HttpClientContract clientContract = ConnectionManager.getGeneralClient();

    Map<String, String> mParams;

    public enum ActionType
    {
        POST, GET, DELETE, PUT, PATCH
    }

    public HttpTask(String url, boolean post, EncodingFormat format, AsyncTaskListener<String> listener)
    {
        this(url, post ? ActionType.POST : ActionType.GET, format, listener);
    }

    private void setActionType(ActionType actionType)
    {
        switch (actionType)
        {
            case POST:
                mDoPost = true;
                break;
            case PUT:
                mDoPut = true;
                break;
            case DELETE:
                mDoDelete = true;
                break;
            case PATCH:
                mDoPatch= true;
                break;
            case GET:
            default:
                mDoGet = true;
                break;
        }
    }

    public HttpTask(String url, ActionType actionType, EncodingFormat format, AsyncTaskListener<String> listener)
    {
        this(url, actionType, format, null, listener);
    }

    public HttpTask(String url, ActionType actionType, EncodingFormat format, Map<String, String> params, AsyncTaskListener<String> listener)
    {
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = format;
        // Params are stored here even when empty, unlike the headers-and-params constructor, which
        // keeps only a non-empty map; headers stay null in this path.
        mParams = params;
    }

    @Override
    public void onPreExecute()
    {
        // mListener must be non-null; onTaskStart runs on the main thread before doInBackground.
        mListener.onTaskStart();
    }

    public void setHttpClient(ConnectionManager.HttpClientContract clientContract)
    {
        this.clientContract = clientContract;
    }

    /**
     * Always issues a POST with the given entity.
     */
    @Deprecated
    public HttpTask(String url, Map<String, String> headers, String entity, EncodingFormat format, AsyncTaskListener<String> listener)
    {

        this(url, ActionType.POST, headers, entity, format, listener);
    }

    public HttpTask(String url, AsyncTaskListener<String> listener)
    {

        this(url, ActionType.GET, EncodingFormat.Default, listener);
    }

    public HttpTask(String url, ActionType actionType, Map<String, String> headers, EncodingFormat format, Map<String, String> params, AsyncTaskListener<String> listener)
    {

        Log.d("HttpTask", "url: " + url);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = format;
        if (headers != null && !headers.isEmpty())
        {
            // The caller's map is kept by reference, whereas the entity constructor copies headers
            // into a new HashMap.
            mHeaders = headers;
        }

        if (params != null && !params.isEmpty())
        {
            mParams = params;
        }
    }

    public HttpTask(String url, ActionType actionType, Map<String, String> headers, String entity, EncodingFormat format, AsyncTaskListener<String> listener)
    {

        Log.d("HttpTask", "url: " + url);
        mUrl = url;
        setActionType(actionType);
        mListener = listener;
        mEncodingFormat = format;
        if (headers != null && !headers.isEmpty())
        {
            mHeaders = new HashMap<String, String>(headers);
        }

        // An empty entity is left null, so doInBackground falls back to mParams, which this
        // constructor never sets.
        if (entity != null && entity.length() > 0)
        {
            mEntity = entity;
        }
    }

    @Override
    public String doInBackground(Void... params)
    {
        try
        {
            if (mDoGet)
            {
                return clientContract.doGet(mUrl, mHeaders);
            }
            else if (mDoPost)
            {
                // An entity is sent when there is one, else params; without headers, null headers.
                return mEntity != null ? clientContract.doPost(mUrl, mEntity, mHeaders) :
                        clientContract.doPost(mUrl, mParams, mHeaders);
            }
            else if (mDoPut)
            {
                return mEntity != null ? clientContract.doPut(mUrl, mEntity, mHeaders) :
                        clientContract.doPut(mUrl, mParams, mHeaders);
            }
            else if (mDoPatch){
                return mEntity != null ? clientContract.doPatch(mUrl, mEntity, mHeaders) :
                         clientContract.doPatch(mUrl, mParams, mHeaders);
            }
            else
            {
                // DELETE splits query parameters out of mUrl and sends them with null headers
                // through ConnectionManager's shared client rather than clientContract. The
                // boolean result becomes the string true or false.
                UrlParseResult urlParseResult = StringUtil.parseUrlParams(mUrl);
                return String.valueOf(ConnectionManager.doDelete(urlParseResult.url, urlParseResult.params, null));
            }
        }
        catch (APConnectionException connectionException)
        {
            mException = connectionException;
        }
        catch (Throwable t)
        {
            // Other throwables are wrapped so the listener always receives an
            // APConnectionException, and null is returned as the response.
            mException = new APConnectionException(t);
        }

        return null;
    }

    @Override
    public void onPostExecute(String response)
    {
        // Only one listener callback fires per run: the exception when one was captured, else the
        // response.
        if (mException != null)
        {
            mListener.handleException(mException);
        }
        else
        {
            mListener.onTaskComplete(response);
        }
    }
}
