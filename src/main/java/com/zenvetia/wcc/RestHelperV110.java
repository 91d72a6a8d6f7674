/*
 * Wraps a family of JSON web-service endpoints behind one shared instance and offers two call
 * styles: blocking methods that go through post or get on a shared HttpClient, and asynchronous
 * methods that put a GsonRequest on a Volley RequestQueue built over that same client. A blocking
 * call serializes its request object, requires a 2xx reply and parses the body into the requested
 * result class. The public wrappers catch any IOException and pass it to handleHttpError, which
 * turns it into a failed WSResult with a RetCode and description instead of throwing. getInstance
 * must run first, because it stores the Context used for error strings and creates the queue that
 * the asynchronous methods and add rely on. The synchronous login keeps a five-minute timestamp so
 * repeated logins inside that window skip the network, and logout clears it.
 */
package com.zenvetia.wcc;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.zenvetia.bcr.worldcard.cloud.R;
import com.zenvetia.bcr.worldcard.utility.LoginUtility;
import com.zenvetia.toolbox.ExtHttpClientStack;
import com.zenvetia.toolbox.GsonRequest;
import com.zenvetia.toolbox.SslHttpClient;
import com.zenvetia.toolbox.Util;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccountInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSAccount_v101;
import com.zenvetia.wcc.wsmodel_v110.Account.WSResetPassword;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResult;
import com.zenvetia.wcc.wsmodel_v110.Account.WSServerResultV11;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuid;
import com.zenvetia.wcc.wsmodel_v110.Base.WSGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidRequest;
import com.zenvetia.wcc.wsmodel_v110.Base.WSMultiGuidResult;
import com.zenvetia.wcc.wsmodel_v110.Base.WSResult;
import com.zenvetia.wcc.wsmodel_v110.Base.WSStringResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryListResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpRequest;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryOpResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSCategoryTreeResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryCountResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryOpRequest;
import com.zenvetia.wcc.wsmodel_v110.Category.WSMultiCategoryOpResult;
import com.zenvetia.wcc.wsmodel_v110.Common.WSContactQueryFieldType;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactListRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactListResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSContactSearchResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedDataRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSModifiedResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiContactResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSMultiEntryInfoResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageInfo;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedDataRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageModifiedResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageTokenRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSPageTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSQueryCondition;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSQueryField;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSSearchScope;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenRequest;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadCommitResult;
import com.zenvetia.wcc.wsmodel_v110.Contact.WSUploadRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiAddImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiDeleteImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiGetImageRequest;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiImageResult;
import com.zenvetia.wcc.wsmodel_v110.ContactImage.WSMultiUpdateImageRequest;
import com.zenvetia.wcc.wsmodel_v110.File.WSChunk;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileInfo;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileResult;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileToken;
import com.zenvetia.wcc.wsmodel_v110.File.WSFileTokenResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSCustomFieldSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSGlobalSettingResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSModifiedTimeResult;
import com.zenvetia.wcc.wsmodel_v110.Server.WSVersionResult;
import com.zenvetia.wcc.wsmodel_v150.ADAccount.WSMultiADServerResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import khandroid.ext.apache.http.HttpEntity;
import khandroid.ext.apache.http.HttpResponse;
import khandroid.ext.apache.http.StatusLine;
import khandroid.ext.apache.http.client.HttpClient;
import khandroid.ext.apache.http.client.methods.HttpGet;
import khandroid.ext.apache.http.client.methods.HttpPost;
import khandroid.ext.apache.http.entity.StringEntity;
import khandroid.ext.apache.http.params.HttpConnectionParams;
import khandroid.ext.apache.http.params.HttpParams;
import khandroid.ext.apache.http.util.EntityUtils;

import org.json.JSONObject;

public class RestHelperV110 {

    /**
     * Lazily created single instance; getInstance fills it on the first call and nothing in this
     * class resets it.
     */
    private static RestHelperV110 mInstance = null;
    /**
     * Window, in milliseconds, during which the synchronous login reports success without
     * contacting the server: 5 * 60 * 1000 = 300000.
     */
    private static final long LOGIN_SESSION_KEEP = 5 * 60 * 1000L; // 5 min
    /**
     * Time of the last successful network login. Zero means none, so currentTimeMillis() minus
     * zero always exceeds the window and the first login goes to the network.
     */
    private long lastLoginTime = 0;

    /**
     * Created only in getInstance. The asynchronous methods and add dereference it directly, so
     * calling them before getInstance throws a NullPointerException.
     */
    private static RequestQueue mQueue;
    /**
     * One client shared by the blocking post/get calls and, through ExtHttpClientStack, by the
     * Volley queue, so the timeouts set in getInstance apply to the client both paths are given.
     */
    private static HttpClient mHttpClient = new SslHttpClient(null, "test123");
    /**
     * Context captured on the first getInstance call; handleHttpError reads string resources from
     * it and login reads the stored server guid through it.
     */
    private static Context mContext;

    /**
     * An IOException subtype carrying the HTTP status and reason phrase. It travels through the
     * same catch (IOException) paths as network failures, and handleHttpError tells it apart with
     * instanceof. It is an inner class, so only an instance of the outer class can create it.
     */
    class HttpException extends IOException {
        public int statusCode;
        public String desc;

        HttpException(int _nStatusCode, String _szDesc) {
            statusCode = _nStatusCode;
            desc = _szDesc;
        }
    }

    /**
     * The first call creates the instance, stores aContext, sets the timeouts and builds the
     * queue. Every later call returns that same instance and does nothing with its argument.
     */
    public static RestHelperV110 getInstance(Context aContext) {
        if (mInstance == null) {
            mInstance = new RestHelperV110();

            mContext = aContext;
            if (mQueue == null) {
                // Set connection and socket timeout to 30 seconds
                final HttpParams httpParams = mHttpClient.getParams();
                // Timeouts are in milliseconds: 30 * 1000 = 30000, used for both connecting and
                // waiting on socket reads.
                int timeoutConnection = 30 * 1000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                int timeoutSocket = 30 * 1000;
                HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                // Writes the same 30000 ms under the literal parameter name as well, on the same
                // HttpParams object the client was given.
                httpParams.setParameter("http.socket.timeout", 30*1000);

                // The queue runs its requests through ExtHttpClientStack built over the shared
                // client rather than through Volley's default stack.
                mQueue = Volley.newRequestQueue(mContext, new ExtHttpClientStack(mHttpClient));
            }
        }
        return mInstance;
    }

    /**
     * Fills _rs in place and never throws. The exception type picks the code: a
     * SocketTimeoutException gives -5008 and the timeout message; an HttpException with status 403
     * gives -5019 and any other status gives -5009; any other IOException gives -5002 and the
     * network message. Success is always set to false. The timeout and fallback branches read
     * strings from mContext, so getInstance must have run.
     */
    private void handleHttpError(IOException _e, WSResult _rs) {
        _e.printStackTrace();
        _rs.Success = false;
        if (_e instanceof SocketTimeoutException) {
            _rs.RetCode = -5008;
            _rs.Desc = mContext.getString(R.string.http_connect_timeout);
        } else if (_e instanceof HttpException) {
            HttpException _ex = (HttpException) _e;
            if (_ex.statusCode == 403) {
                _rs.RetCode = -5019;
            } else {
                _rs.RetCode = -5009;
            }
            // The description is the status code, a colon and the reason phrase; for example,
            // HttpException(500, "Internal Server Error") becomes "500: Internal Server Error",
            // and the 404 ones built in post and get become "404: ".
            _rs.Desc = "" + _ex.statusCode + ": " + _ex.desc;
        } else {
            _rs.RetCode = -5002;
            _rs.Desc = mContext.getString(R.string.msg_network_only_wifi_network);
        }
    }

    /**
     * Returns null without any network access when _cls is null. It also returns null when the
     * client yields no response or the response has no entity. A non-2xx status raises
     * HttpException with the real status and reason. IllegalStateException, NullPointerException
     * and JsonIOException are all reported as HttpException(404, ""). Other IOExceptions, such as
     * socket timeouts, are not caught here and reach the caller unchanged.
     */
    public <T> T post(String _szUrl, Object _wsObj, Class<T> _cls)
            throws IOException, HttpException {
        if (_cls == null) {
            return null;
        }
        T result = null;
        HttpClient httpclient = mHttpClient;
        HttpPost httppost;

        HttpResponse response = null;
        StringEntity ent = null;
        try {
            httppost = new HttpPost(_szUrl);
            String szJson;
            // A JSONObject is sent as its own toString() text instead of going through Gson's
            // reflective serializer; every other object is serialized with the shared Gson from
            // Util.
            if (_wsObj instanceof JSONObject) {
                JSONObject ws = (JSONObject) _wsObj;
                szJson = ws.toString();
            } else {
                Gson gson = Util.getGson();
                szJson = gson.toJson(_wsObj);
            }
            // The body is encoded as UTF-8, to match the charset header added below.
            ent = new StringEntity(szJson, "UTF-8");
            httppost.setEntity(ent);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // charset is added as a header of its own, next to the Content-type header.
            httppost.addHeader("charset", "UTF-8");
            response = httpclient.execute(httppost);

            HttpEntity httpresEnt = null;
            String reason = "";
            if (response != null) {
                httpresEnt = response.getEntity();
            }
            if (httpresEnt != null) {
                StatusLine sl = response.getStatusLine();
                reason = sl.getReasonPhrase();
                int statusCode = sl.getStatusCode();
                // The accepted range is 200 to 299 inclusive. For example, 204 passes and parsing
                // goes ahead, while 301 or 404 throws here with the server's reason phrase.
                if (statusCode < 200 || statusCode > 299) { // not in status code range 2xx
                    throw new HttpException(statusCode, reason);
                }
                InputStream in = httpresEnt.getContent();

                JsonReader jsReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                // Gson reads straight from the entity stream, so the body is never buffered as a
                // whole string; the target type comes from _cls.
                result = Util.getGson().fromJson(jsReader, _cls);
            }
        } catch (IllegalStateException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } catch (NullPointerException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } catch (JsonIOException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } finally {
            if (response != null)
                EntityUtils.consume(response.getEntity());
            if (ent != null)
                EntityUtils.consume(ent);
        }
        return result;
    }

    /**
     * Same flow as post, with no request body. Unlike post, it also catches IOException.
     * HttpException is itself an IOException, so the status error thrown for a non-2xx reply is
     * caught by that last handler and replaced as well. Callers of get therefore always see
     * HttpException(404, "") for any failure, including timeouts and 403s, and the wrappers end
     * with RetCode -5009 and Desc "404: ".
     */
    public <T> T get(String _szUrl, Class<T> _cls) throws IOException, HttpException {
        if (_cls == null) {
            return null;
        }
        T result = null;
        HttpClient httpclient = mHttpClient;
        HttpGet httpget;
        HttpResponse response = null;
        try {
            // Callers append query parameters to the URL themselves, as in getCategoryTree.
            httpget = new HttpGet(_szUrl);
            httpget.setHeader("Accept", "application/json");
            httpget.setHeader("Content-type", "application/json");
            httpget.addHeader("charset", "UTF-8");

            response = httpclient.execute(httpget);

            HttpEntity httpresEnt = null;
            String reason = "";
            if (response != null) {
                httpresEnt = response.getEntity();
            }
            if (httpresEnt != null) {
                StatusLine sl = response.getStatusLine();
                reason = sl.getReasonPhrase();
                int statusCode = sl.getStatusCode();
                if (statusCode < 200 || statusCode > 299) { // not in status code range 2xx
                    throw new HttpException(statusCode, reason);
                }

                InputStream in = httpresEnt.getContent();
                JsonReader jsReader = new JsonReader(new InputStreamReader(in, "UTF-8"));
                result = Util.getGson().fromJson(jsReader, _cls);
            }
        } catch (IllegalStateException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } catch (NullPointerException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } catch (JsonIOException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } catch (IOException _e) {
            _e.printStackTrace();
            throw new HttpException(404, "");
        } finally {
            // Releases the response entity so the shared client's connection is freed, whichever
            // way the try block ends.
            if (response != null)
                EntityUtils.consume(response.getEntity());
        }

        return result;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// AD Server /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public void list(Response.Listener<WSMultiADServerResult> _rspLis,
                     Response.ErrorListener _errLis) {
        // Sends a POST with a null body. If no error listener is given, commonErrorListener is
        // used, which only prints the stack trace, so the caller gets no callback on failure.
        GsonRequest gsonReq = new GsonRequest(Method.POST, WebApiV110.URL_AD_LIST, null,
                WSMultiADServerResult.class, _rspLis, (_errLis == null) ? commonErrorListener : _errLis);
        mQueue.add(gsonReq);
    }

    public void adlogin(WSAccount_v101 _wsAcc,
                        Response.Listener<WSServerResultV11> _rspLis,
                        Response.ErrorListener _errLis) {
        // Asynchronous AD login. It neither reads nor updates lastLoginTime, so it does not open
        // the five-minute window the synchronous login uses.
        GsonRequest gsonReq = new GsonRequest(Method.POST, WebApiV110.URL_AD_LOGIN_v150, _wsAcc,
                WSServerResultV11.class, _rspLis, (_errLis == null) ? commonErrorListener : _errLis);
        mQueue.add(gsonReq);
    }

    /**
     * Within five minutes of the last successful network login, it builds a success result from
     * the stored server guid without calling the server. For example, a login at time t is
     * answered from this window at t + 4 min and goes to the network again at t + 6 min. Otherwise
     * LoginUtility.getLoginType(_ctx) picks the endpoint: 0 uses the account login and 1 uses the
     * AD login. Any other value leaves result null, and null is returned. The window check reads
     * the guid through mContext, while the login type comes from _ctx.
     */
    public WSServerResultV11 login(WSAccount_v101 _wsAcc, Context _ctx) {
        // Check if we already have a login session
        WSServerResultV11 result = null;
        if ((System.currentTimeMillis() - lastLoginTime) < LOGIN_SESSION_KEEP) {
            String szUserGuid = WccUtilV110.getServerGuid(mContext);
            result = new WSServerResultV11();
            result.ServerGuid = new WSGuid(szUserGuid);
            result.Success = true;
            // Fixed code set on the locally built result; callers cannot tell it apart from a
            // server reply by Success alone.
            result.RetCode = 1;
        } else {
            try {
                int nLoginType = LoginUtility.getLoginType(_ctx);
                if (nLoginType == 0) {
                    result = post(WebApiV110.URL_ACCOUNT_LOGIN_v110, _wsAcc,
                            WSServerResultV11.class);
                } else if (nLoginType == 1) {
                    result = post(WebApiV110.URL_AD_LOGIN_v120, _wsAcc,
                            WSServerResultV11.class);
                }

                // Only a non-null result with Success set refreshes the timestamp, so failed or
                // rejected logins leave the next call going to the network.
                if (result != null && result.Success) {
                    lastLoginTime = System.currentTimeMillis();
                }
            } catch (IOException _e) {
                // Any IOException raised by post becomes a failed result here instead of
                // propagating; lastLoginTime is left unchanged.
                result = new WSServerResultV11();
                handleHttpError(_e, result);
            }
        }
        return result;
    }

    /**
     * Asynchronous variant that always uses the account login endpoint. It ignores the login type
     * and never touches lastLoginTime.
     */
    public void login(WSAccount_v101 _wsAcc,
                      Response.Listener<WSServerResultV11> _rspLis,
                      Response.ErrorListener _errLis) {
        GsonRequest gsonReq = new GsonRequest(Method.POST, WebApiV110.URL_ACCOUNT_LOGIN_v110, _wsAcc,
                WSServerResultV11.class, _rspLis, (_errLis == null) ? commonErrorListener : _errLis);
        mQueue.add(gsonReq);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Account Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public WSServerResult logout() {
        // Cleared before the request is made, so the next synchronous login goes to the network
        // even if this logout call fails.
        lastLoginTime = 0;
        WSServerResult result;
        try {
            result = get(WebApiV110.URL_ACCOUNT_LOGOUT, WSServerResult.class);
        } catch (IOException _e) {
            result = new WSServerResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Uses get, so any HTTP or network failure is reported as status 404 (see get).
     */
    public WSAccountInfoResult getAccountInfo() {
        WSAccountInfoResult result;
        try {
            result = get(WebApiV110.URL_ACCOUNT_INFO, WSAccountInfoResult.class);
        } catch (IOException _e) {
            result = new WSAccountInfoResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSResult resetPassword(WSResetPassword _wsResetPwd) {
        WSResult result;
        try {
            // The result is parsed as WSServerResult but returned as the wider WSResult type; on
            // failure a WSServerResult is filled by handleHttpError.
            result = post(WebApiV110.URL_ACCOUNT_RESET_PASSWORD, _wsResetPwd, WSServerResult.class);
        } catch (IOException _e) {
            result = new WSServerResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Category Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    public WSCategoryTreeResult getCategoryTree(int _catType) {
        WSCategoryTreeResult result;
        try {
            // The category type goes in as the "type" query parameter; for example, _catType 2
            // requests URL_CATEGORY_GET_TREE + "?type=2".
            result = get(WebApiV110.URL_CATEGORY_GET_TREE + "?type=" + _catType, WSCategoryTreeResult.class);
        } catch (IOException _e) {
            result = new WSCategoryTreeResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSCategoryListResult getCategoryList(int _catType) {
        WSCategoryListResult result;
        try {
            result = get(WebApiV110.URL_CATEGORY_GET_LIST + "?type=" + _catType, WSCategoryListResult.class);
        } catch (IOException _e) {
            result = new WSCategoryListResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Wraps the single category guid into a one-element GuidList, so the multi-guid count endpoint
     * is used for one category.
     */
    public WSMultiCategoryCountResult getCardCount(int _catType,
                                                   UUID _catGuid) {
        WSMultiGuidRequest wsgreq = new WSMultiGuidRequest();
        WSGuid[] wsgs = new WSGuid[1];
        wsgs[0] = new WSGuid(_catGuid);
        wsgreq.GuidList = wsgs;

        WSMultiCategoryCountResult result;
        try {
            result = post(WebApiV110.URL_CATEGORY_GET_COUNT + "?type=" + _catType, wsgreq,
                    WSMultiCategoryCountResult.class);
        } catch (IOException _e) {
            result = new WSMultiCategoryCountResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSCategoryOpResult doSingleCategoryOperation(int _catOp,
                                                        WSCategoryOpRequest _req) {
        WSCategoryOpResult result;
        try {
            // The operation code goes in as the "op" query parameter, and _req is the JSON body.
            result = post(WebApiV110.URL_CATEGORY_OPERATE + "?op=" + _catOp, _req,
                    WSCategoryOpResult.class);
        } catch (IOException _e) {
            result = new WSCategoryOpResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSMultiCategoryOpResult doMultiCategoryOperation(int _catOp,
                                                            WSMultiCategoryOpRequest _multiCatOp) {
        WSMultiCategoryOpResult result;
        try {
            // Same "op" query scheme as the single operation, posting the multi-category request
            // body.
            result = post(WebApiV110.URL_CATEGORY_MULTI_OPERATE + "?op=" + _catOp, _multiCatOp,
                    WSMultiCategoryOpResult.class);
        } catch (IOException _e) {
            result = new WSMultiCategoryOpResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Blocking form of the link creation; the asynchronous overload below posts the same URL and
     * body through the queue.
     */
    public WSMultiCategoryInfoResult createCategoryLink(int _type, WSMultiGuidRequest req) {
        WSMultiCategoryInfoResult result;
        try {
            result = post(WebApiV110.URL_CATEGORY_CREATE_LINK + "?type=" + _type, req, WSMultiCategoryInfoResult.class);
        } catch (IOException _e) {
            result = new WSMultiCategoryInfoResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Blocking form of the link removal; the asynchronous overload below posts the same URL and
     * body.
     */
    public WSMultiCategoryInfoResult removeCategoryLink(int _type, WSMultiGuidRequest req) {
        WSMultiCategoryInfoResult result;
        try {
            result = post(WebApiV110.URL_CATEGORY_REMOVE_LINK + "?type=" + _type, req, WSMultiCategoryInfoResult.class);
        } catch (IOException _e) {
            result = new WSMultiCategoryInfoResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public void removeCategoryLink(int _type, WSMultiGuidRequest req,
                                   Response.Listener<WSMultiCategoryInfoResult> _rspLis,
                                   Response.ErrorListener _errLis) {
        // Built like the blocking removeCategoryLink, but the result or error arrives through the
        // listeners; a null _errLis falls back to commonErrorListener.
        GsonRequest gsonReq = new GsonRequest(Method.POST,
                WebApiV110.URL_CATEGORY_REMOVE_LINK + "?type=" + _type, req,
                WSMultiCategoryInfoResult.class, _rspLis, (_errLis == null) ? commonErrorListener : _errLis);
        mQueue.add(gsonReq);
    }

    public void createCategoryLink(int _type, WSMultiGuidRequest req,
                                   Response.Listener<WSMultiCategoryInfoResult> _rspLis,
                                   Response.ErrorListener _errLis) {
        // Asynchronous counterpart of createCategoryLink, built the same way as removeCategoryLink
        // above it.
        GsonRequest gsonReq = new GsonRequest(Method.POST,
                WebApiV110.URL_CATEGORY_CREATE_LINK + "?type=" + _type, req,
                WSMultiCategoryInfoResult.class, _rspLis, (_errLis == null) ? commonErrorListener : _errLis);
        mQueue.add(gsonReq);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Contact Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public WSContactListResult getContactList(int _catType,
                                              UUID _catGuid,
                                              int _numPerPage,
                                              int _page) {
        // Page number and page size are passed through unchanged. OrderBy is fixed at 13 and
        // ContactType at 2, the same values searchContact uses.
        WSPageInfo pageInfo = new WSPageInfo();
        pageInfo.PageNum = _page;
        pageInfo.NumPerPage = _numPerPage;
        pageInfo.OrderBy = 13;

        WSContactListRequest wsclr = new WSContactListRequest();
        // The category UUID is wrapped in a WSGuid so it serializes in the service's guid format.
        wsclr.Guid = new WSGuid(_catGuid);
        wsclr.CategoryType = _catType;
        wsclr.ContactType = 2;
        wsclr.PageInfo = pageInfo;

        WSContactListResult result;
        try {
            result = post(WebApiV110.URL_CONTACT_GET_LIST, wsclr, WSContactListResult.class);
        } catch (IOException _e) {
            result = new WSContactListResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Copies the list into an array for GuidList. A null list throws before any request is sent,
     * and an empty list sends a zero-length GuidList.
     */
    public WSMultiContactResult getContacts(int _type, ArrayList<WSGuid> _wsGuids) {
        WSMultiGuidRequest wsgreq = new WSMultiGuidRequest();
        wsgreq.GuidList = _wsGuids.toArray(new WSGuid[_wsGuids.size()]);

        WSMultiContactResult result;
        try {
            result = post(WebApiV110.URL_CONTACT_GET_DATA + "?type=" + _type, wsgreq, WSMultiContactResult.class);
        } catch (IOException _e) {
            result = new WSMultiContactResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Builds a one-field query that matches the keyword, unsplit, against all fields. It uses
     * scope type 0 and the same fixed ContactType and OrderBy values as getContactList.
     */
    public WSContactSearchResult searchContact(String _keyWord, int _numPerPage, int _page) {
        WSPageInfo pageInfo = new WSPageInfo();
        pageInfo.PageNum = _page;
        pageInfo.NumPerPage = _numPerPage;
        pageInfo.OrderBy = 13;

        // Search the whole keyword in all fields
        WSQueryField qf = new WSQueryField();
        qf.Keyword = _keyWord;
        qf.ConditionField = WSContactQueryFieldType.AllFields;
        WSQueryField[] qfs = {qf};

        WSQueryCondition cond = new WSQueryCondition();
        cond.QuerySet = qfs;

        WSSearchScope scope = new WSSearchScope();
        scope.ScopeType = 0;

        WSContactSearchRequest wscsr = new WSContactSearchRequest();
        wscsr.ContactType = 2;
        wscsr.PageInfo = pageInfo;
        wscsr.Condition = cond;
        wscsr.Scope = scope;

        WSContactSearchResult result;
        try {
            result = post(WebApiV110.URL_CONTACT_SEARCH, wscsr, WSContactSearchResult.class);
        } catch (IOException _e) {
            result = new WSContactSearchResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /**
     * Trims the keyword, splits it on runs of whitespace and makes one Name-field query per token.
     * For example, "  alpha   beta " becomes ["alpha", "beta"] and so two fields. An empty or
     * blank string splits to [""], giving one field with an empty keyword; a null argument throws
     * a NullPointerException.
     */
    private WSQueryField[] StringToken(String aKeyWord) {
        String keyWord = aKeyWord.trim();
        String[] aKeyWordList = keyWord.split("\\s+");
        WSQueryField[] fieldList = new WSQueryField[aKeyWordList.length];

        for (int i = 0; i < aKeyWordList.length; i++) {
            fieldList[i] = new WSQueryField();
            fieldList[i].ConditionField = WSContactQueryFieldType.Name;
            fieldList[i].Keyword = aKeyWordList[i];
        }
        return fieldList;
    }

    public WSMultiContactResult doMultiContactOperation(int _op,
                                                        WSMultiContactRequest _multiRequest) {
        WSMultiContactResult result;
        try {
            // Posts the multi-contact request with the operation code as the "op" query parameter;
            // the same result type comes back for every op.
            result = post(WebApiV110.URL_CONTACT_MULTI_OPERATE + "?op=" + _op, _multiRequest, WSMultiContactResult.class);
        } catch (IOException _e) {
            result = new WSMultiContactResult();
            handleHttpError(_e, result);
        }
        return result;
    }


    public WSModifiedResult getModifiedList(WSModifiedDataRequest _req) {
        WSModifiedResult result;
        try {
            // Posts the modified-data request and parses the full modified list in one reply.
            result = post(WebApiV110.URL_CONTACT_GET_MODIFIED_LIST, _req, WSModifiedResult.class);
        } catch (IOException _e) {
            result = new WSModifiedResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSPageTokenResult beginRequestModifiledList(WSPageModifiedDataRequest _req) {
        WSPageTokenResult result;
        try {
            // Posts the paged modified-data request and gets back a WSPageTokenResult rather than
            // data.
            result = post(WebApiV110.URL_GET_PAGE_MODIFIED_LIST_BEGIN_TOKEN, _req, WSPageTokenResult.class);
        } catch (IOException _e) {
            result = new WSPageTokenResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSPageModifiedResult getPageModifiedList(WSPageTokenRequest _req) {
        WSPageModifiedResult result;
        try {
            // Posts a WSPageTokenRequest and parses one page of modified data from the reply.
            result = post(WebApiV110.URL_GET_PAGE_MODIFIED_LIST, _req, WSPageModifiedResult.class);
        } catch (IOException _e) {
            result = new WSPageModifiedResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSPageModifiedResult getPageModifiedListV2(WSPageModifiedDataRequest _wsReq) {
        WSPageModifiedResult result;
        try {
            // Takes the same request type as beginRequestModifiledList but goes directly to a
            // paged result from its own endpoint.
            result = post(WebApiV110.URL_GET_PAGE_MODIFIED_LIST_V2, _wsReq, WSPageModifiedResult.class);
        } catch (IOException _e) {
            result = new WSPageModifiedResult();
            handleHttpError(_e, result);
        }
        return result;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Server Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public WSStringResult getAdminEmail() {
        WSStringResult result;
        try {
            // The server-setting getters below all use get, so their failures come back with
            // RetCode -5009 and Desc "404: ".
            result = get(WebApiV110.URL_SERVER_GET_ADMIN_EMAIL, WSStringResult.class);
        } catch (IOException _e) {
            result = new WSStringResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSVersionResult getVersion() {
        WSVersionResult result;
        try {
            result = get(WebApiV110.URL_SERVER_GET_VERSION, WSVersionResult.class);
        } catch (IOException _e) {
            result = new WSVersionResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSGlobalSettingResult getGlobalSetting() {
        WSGlobalSettingResult result;
        try {
            result = get(WebApiV110.URL_SERVER_GET_GLOBAL_SETTINGS, WSGlobalSettingResult.class);
        } catch (IOException _e) {
            result = new WSGlobalSettingResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSCustomFieldSettingResult getCustomFieldSetting() {
        WSCustomFieldSettingResult result;
        try {
            result = get(WebApiV110.URL_SERVER_GET_CUSTOM_FIELD, WSCustomFieldSettingResult.class);
        } catch (IOException _e) {
            result = new WSCustomFieldSettingResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSModifiedTimeResult getServerLastModifiedTime() {
        WSModifiedTimeResult result;
        try {
            result = get(WebApiV110.URL_SERVER_GET_LAST_MODIFIED_TIME, WSModifiedTimeResult.class);
        } catch (IOException _e) {
            result = new WSModifiedTimeResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Create Card Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public WSTokenResult begin(WSTokenRequest _req) {
        WSTokenResult result;
        try {
            // Posts the token request and returns the token result; upload and commit below post
            // to their own endpoints and do nothing to sequence the calls.
            result = post(WebApiV110.URL_CREATE_BEGIN, _req, WSTokenResult.class);
        } catch (IOException _e) {
            result = new WSTokenResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSResult upload(WSUploadRequest _req) {
        WSResult result;
        try {
            // Parsed as the base WSResult, so only the common result fields are read from the
            // reply.
            result = post(WebApiV110.URL_CREATE_UPLOAD, _req, WSResult.class);
        } catch (IOException _e) {
            result = new WSResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSUploadCommitResult commit(WSGuidRequest _req) {
        WSUploadCommitResult result;
        try {
            // Posts a guid request and parses the commit result.
            result = post(WebApiV110.URL_CREATE_COMMIT, _req, WSUploadCommitResult.class);
        } catch (IOException _e) {
            result = new WSUploadCommitResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// Contact Image Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    public WSMultiImageResult getImages(WSMultiGetImageRequest _req) {
        WSMultiImageResult result;
        try {
            // Each image call posts its request object unchanged and parses the matching result
            // type; failures follow the handleHttpError mapping.
            result = post(WebApiV110.URL_IMAGE_GET, _req, WSMultiImageResult.class);
        } catch (IOException _e) {
            result = new WSMultiImageResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSMultiEntryInfoResult addImages(WSMultiAddImageRequest _req) {
        WSMultiEntryInfoResult result;
        try {
            result = post(WebApiV110.URL_IMAGE_ADD, _req, WSMultiEntryInfoResult.class);
        } catch (IOException _e) {
            result = new WSMultiEntryInfoResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSMultiEntryInfoResult UpdateImages(WSMultiUpdateImageRequest _req) {
        WSMultiEntryInfoResult result;
        try {
            result = post(WebApiV110.URL_IMAGE_UPDATE, _req, WSMultiEntryInfoResult.class);
        } catch (IOException _e) {
            result = new WSMultiEntryInfoResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSMultiGuidResult DeleteImages(WSMultiDeleteImageRequest _req) {
        WSMultiGuidResult result;
        try {
            // Deletion replies are parsed as a multi-guid result rather than the entry-info result
            // used by add and update.
            result = post(WebApiV110.URL_IMAGE_DELETE, _req, WSMultiGuidResult.class);
        } catch (IOException _e) {
            result = new WSMultiGuidResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////// File / Multi-part Upload Service /////////
    /////////////////////////////////////////////////////////////////////////////////////////////////
    public WSFileTokenResult BeginUpload(WSFileInfo _req) {
        WSFileTokenResult result;
        try {
            // Posts the file description and returns the token result; the chunk upload, commit
            // and abort calls below each take their own request objects.
            result = post(WebApiV110.URL_FILE_BEGIN_UPLOAD, _req, WSFileTokenResult.class);
        } catch (IOException _e) {
            result = new WSFileTokenResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSResult UploadFile(WSChunk _req) {
        WSResult result;
        try {
            // Sends one WSChunk per call and parses only the base result fields.
            result = post(WebApiV110.URL_FILE_UPLOAD_FILE, _req, WSResult.class);
        } catch (IOException _e) {
            result = new WSResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSResult Commit(WSFileToken _token) {
        WSResult result;
        try {
            // Commit and Abort post the same WSFileToken body to different endpoints.
            result = post(WebApiV110.URL_FILE_COMMIT, _token, WSResult.class);
        } catch (IOException _e) {
            result = new WSResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSResult Abort(WSFileToken _token) {
        WSResult result;
        try {
            result = post(WebApiV110.URL_FILE_ABORT, _token, WSResult.class);
        } catch (IOException _e) {
            result = new WSResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    public WSFileResult QueryStatus(int _op, WSFileToken _token) {
        WSFileResult result;
        try {
            // The _op argument is sent as the "type" query parameter; for example, _op 1 gives
            // URL_FILE_QUERY_STATUS + "?type=1".
            result = post(WebApiV110.URL_FILE_QUERY_STATUS + "?type=" + _op, _token, WSFileResult.class);
        } catch (IOException _e) {
            result = new WSFileResult();
            handleHttpError(_e, result);
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Fallback for every asynchronous call given a null error listener; it only prints the stack
     * trace and reports nothing back to the caller.
     */
    private final Response.ErrorListener commonErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    /**
     * Enqueues any prepared Volley request on the shared queue, so it uses the same client and
     * timeouts; getInstance must have run first.
     */
    public void add(Request _req) {
        mQueue.add(_req);
    }

}
