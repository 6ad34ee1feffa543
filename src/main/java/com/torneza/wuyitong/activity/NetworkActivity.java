/*
 * Base activity that runs network requests and background jobs on new threads and returns their
 * results to the main thread through two Handlers. API requests go through post(GsonRequest), are
 * stored by request code in requsetMap, and arrive on apiHandler. There they are parsed as JSON
 * into the request's response type and routed to onResponse on code 10000 or to
 * processRequestError otherwise. Plain form posts, GETs and Worker jobs report through the other
 * handler to afterPost or onBackWorkFinished. Subclasses override these empty hooks, and each
 * request code picks both the stored request and the callback branch.
 */
package com.torneza.wuyitong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.network.HttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 所有需要进行网络请求的基类
 * <p/>
 * post() 和 get() 在新线程中发出请求，结果通过handler回到主线程，
 * API请求的结果回调到onResponse()，其他请求的结果回调到afterPost()
 */

public class NetworkActivity extends Activity {
    /**
     * Reserved message code that marks a finished Worker job. Request codes given to post(params,
     * url, code) or get() must differ from it, or the handler casts their string result to
     * WorkResult.
     */
    private static final int WORKD_FINISHED_MSG = 111222;

    /**
     * Maps each API request code to its pending request. It is created lazily on the first post,
     * and a new request with the same code replaces the older entry.
     */
    private SparseArray<AbstractApi.GsonRequest> requsetMap;

    /**
     * 用于开发者开启一个后台工作线程，要求和界面线程交互。避免局部过大的线程。
     */
    public interface Worker {
        /**
         * Runs on a background thread, so it must not touch views; its return value is handed to
         * onBackWorkFinished.
         */
        public Object doWork();

        public int getWorkId();
    }

    /**
     * Pairs a Worker's id with its doWork() result, so that one onBackWorkFinished can tell
     * several jobs apart.
     */
    public static class WorkResult {
        protected int workId;
        protected Object workResult;

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }

        public Object getWorkResult() {
            return workResult;
        }

        public void setWorkResult(Object workResult) {
            this.workResult = workResult;
        }
    }

    /**
     * new Thread，进行网络请求的相关处理，然后通过handler,把信息返回给主线程之后
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the Looper of the thread that builds the activity,
            // so this method and the hooks it calls run on the UI thread.
            int requestCode = msg.what;
            if (requestCode == WORKD_FINISHED_MSG) {
                WorkResult result = (WorkResult) msg.obj;
                onBackWorkFinished(result);
            } else {
                String result = (String) msg.obj;
                afterPost(result, requestCode);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler apiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The raw string goes to onApiFinished before any parsing. A code found in requsetMap
            // is parsed as an API reply; otherwise the string goes to processHttpResponse.
            int requestCode = msg.what;
            String result = (String) msg.obj;
            onApiFinished(requestCode, result);
            AbstractApi.GsonRequest req = requsetMap.get(requestCode);
            if (req != null) {
                processApi(requestCode, result, req);
            } else {
                processHttpResponse(requestCode, result);
            }
        }
    };


    /**
     * 以post异步请求的形式发出API请求，结果通过onResponse()或processRequestError()处理。
     *
     * @param request
     */
    protected void post(AbstractApi.GsonRequest request) {
        // The map is created on demand because both post() and syncPost() may be the first call to
        // use it.
        if (requsetMap == null) {
            requsetMap = new SparseArray<AbstractApi.GsonRequest>();
        }
        int size = 0;
        // 过滤空值
        AbstractApi.ApiParams params = request.getParams();

        // Drops keys whose value is null, so the toString() call below never meets a null. The
        // surviving count sizes the pair array exactly.
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                if (params.get(it.next()) == null) {
                    it.remove();
                }
            }
            size = params.keySet().size();
        }

        BasicNameValuePair[] ps = new BasicNameValuePair[size];
        if (params != null) {
            int index = 0;
            for (String key : params.keySet()) {
                ps[index++] = new BasicNameValuePair(key, params.get(key).toString());
            }
        }

        // The request is stored before the thread starts, so apiHandler can find it whenever the
        // reply arrives.
        requsetMap.put(request.getRequestCode(), request);


        if (request instanceof AbstractApi.GsonRequest) {
            List<HttpRequest.UploadFile> files = request.getUploadFiles();
            // A request with at least one upload file is sent as a file post, and the return keeps
            // the plain post below from also sending it.
            if (files != null && files.size() > 0) {
                new Thread(new HttpPostRequestThread(AbstractApi.getHost()
                        + request.getAction(), ps, request.getRequestCode(), true,files)).start();
                return;
            }
        }

        // The final flag marks this as an API request, so the reply goes to apiHandler rather than
        // handler.
        new Thread(new HttpPostRequestThread(AbstractApi.getHost()
                + request.getAction(), ps, request.getRequestCode(), true)).start();
    }

    /**
     * 在后台线程执行工作，完成后通过onBackWorkFinished回调
     *
     * @param worker
     */
    protected void doBackWork(Worker worker) {
        // Each call starts its own thread; there is no pool or queue, so simultaneous jobs run in
        // parallel.
        new Thread(new WorkThread(worker)).start();
    }

    /**
     * 延迟指定的毫秒数后执行
     *
     * @param worker
     * @param timeToExec
     */
    protected void doBackWork(final Worker worker, long timeToExec) {
        // Timer runs the task on its own thread after timeToExec milliseconds. That task only
        // starts a normal WorkThread, so the result still arrives through handler.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the one-shot task ends the Timer's thread once the job has
                // been handed off.
                timer.cancel();
                doBackWork(worker);
            }
        }, timeToExec);
    }

    /**
     * 后台工作执行完毕后，所调用的函数，可以在子类中重写
     */
    protected void onBackWorkFinished(WorkResult wr) {

    }

    /**
     * 用以被子类继承，获取post后的数据
     *
     * @param result      请求所获得的结果
     * @param requestCode 请求的requestCode
     */
    protected void afterPost(String result, int requestCode) {
    }

    /**
     * 以post异步请求的形式发出请求，结果通过afterPost()回调。
     *
     * @param params      post方法的参数
     * @param url         请求的url
     * @param requestCode 用于标示这一请求，在请求进行完成后，在后续操作中判断是那一请求。
     */
    protected void post(HashMap<String, String> params, String url, int requestCode) {
        // Uses the same null filtering as the API post, but values stay strings, and the false
        // flag sends the result to afterPost.
        int size = 0;
        // 过滤空值
        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                if (params.get(it.next()) == null) {
                    it.remove();
                }
            }
            size = params.keySet().size();
        }

        BasicNameValuePair[] ps = new BasicNameValuePair[size];
        if (params != null) {
            int index = 0;
            for (String key : params.keySet()) {
                ps[index++] = new BasicNameValuePair(key, params.get(key));
            }
        }

        new Thread(new HttpPostRequestThread(url, ps, requestCode, false)).start();
    }

    /**
     * get异步请求，即新建一个线程，从服务器获取数据，结果通过afterPost()回调
     *
     * @param url         请求的url
     * @param requestCode 用于标示这一请求，在请求进行完成后，在后续操作中判断是那一请求
     */
    protected void get(String url, int requestCode) {
        new Thread(new HttpGetRequestThread(url, requestCode)).start();
    }

    /**
     * API请求返回的原始结果，在解析之前调用
     *
     * @param requestCode
     * @param result
     */
    public void onApiFinished(int requestCode, String result) {
    }

    public void onApiFinishedParse(int requestCode, AbstractApi.GsonResponse resp) {

    }

    /**
     * 处理没有对应GsonRequest的返回
     */
    protected void processHttpResponse(int requestCode, String result) {

    }

    /**
     * 解析API请求的返回，然后回调onResponse()或processRequestError()
     *
     * @param requestCode
     * @param result
     * @param req
     */
    private void processApi(int requestCode, String result, AbstractApi.GsonRequest req) {
        // The entry is removed before parsing, so a later reply with the same code goes to
        // processHttpResponse instead of being handled twice.
        requsetMap.remove(requestCode);

        Object data = null;
        // A null result skips parsing, and onResponse is then called with null data.
        if (result != null && (req instanceof AbstractApi.GsonRequest)) {
            int code = -1;
            String errMsg = null;

            Gson gson = new Gson();
            try {

                // Parses into the request's own response class; onApiFinishedParse sees the parsed
                // object even when its code signals an error.
                AbstractApi.GsonResponse resp = gson.fromJson(result, req.getResponseType());

                onApiFinishedParse(requestCode, resp);


                code = resp.getCode();
                data = resp.getData();

                // Only 10000 counts as success. Any other code goes to processRequestError with
                // the server's msg, and onResponse is skipped.
                if (code != 10000) {
                    processRequestError(code, req.getRequestCode(), resp.getMsg());
                    return;
                }

            } catch (Exception e) {
                // On a typed-parse failure the reply is parsed again into the bare response type,
                // to get the server message even though data did not fit.
                AbstractApi.GsonResponse resp = null;
                try {
                    resp = gson.fromJson(result, AbstractApi.EmptyGsonResponse.class);
                    // When the first parse failed before the code was read, code is still -1, so
                    // this branch reports an error using the loosely parsed msg.
                    if (code != 10000) {
                        processRequestError(code, req.getRequestCode(), resp.getMsg());
                        return;
                    }
                } catch (Exception ee) {
                    // If even the loose parse fails, for example on non-JSON text, the code is set
                    // to the parse-error constant with a fixed message.
                    code = AbstractApi.GsonResponse.CODE_PARSE_RESULT_ERROR;
                    errMsg = "很抱歉，服务器出错！暂时不能连接到服务器，请稍候再试。";
                    // 服务器返回的数据有问题
                    processRequestError(code, req.getRequestCode(), errMsg);
                    return;
                }
            }
        }

        // 处理返回
        onResponse(data, requestCode);
    }

    /**
     * 请求返回的错误信息，可以在子类中重写
     *
     * @param errorCode
     * @param errorMsg
     */
    protected void processRequestError(int errorCode, int requestCode, String errorMsg) {
        // Default error handling shows a short toast for four known codes and nothing for any
        // other; subclasses may override it completely.
        if (errorCode == 7) {
            msg("因为长时间不用，会话失效，请重新登录。");
        } else if (errorCode == 10000) {
            msg("网络出错!");
        } else if (errorCode == AbstractApi.GsonResponse.CODE_NET_WORK_ERROR) {
            msg("服务器出错!");
        } else if (errorCode == AbstractApi.GsonResponse.CODE_PARSE_RESULT_ERROR) {
            msg("解析返回值出错");
        }
    }

    /**
     * 方便发出错误提示
     *
     * @param msg
     */
    private void msg(String msg) {
        Toast.makeText(NetworkActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * API请求成功返回后的回调，可以在子类中重写
     *
     * @param obj         返回的数据
     * @param requestCode 请求的requestCode
     */
    protected void onResponse(Object obj, int requestCode) {
    }

    /**
     * 出现错误的回调函数
     *
     * @param requestCode
     */
    protected void onError(int requestCode) {
    }

    /**
     * 同步发出请求，立即返回请求结果
     *
     * @param request 包含请求的所有必要的参数
     * @return 返回的结果
     */
    protected AbstractApi.GsonResponse syncPost(AbstractApi.GsonRequest request) {
        // Blocks the calling thread for the whole post, so it must be called off the UI thread. It
        // bypasses both handlers.
        if (requsetMap == null) {
            requsetMap = new SparseArray<AbstractApi.GsonRequest>();
        }

        int size = 0;
        // 过滤空值
        AbstractApi.ApiParams params = request.getParams();

        if (params != null) {
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                if (params.get(it.next()) == null) {
                    it.remove();
                }
            }
            size = params.keySet().size();
        }

        BasicNameValuePair[] ps = new BasicNameValuePair[size];
        if (params != null) {
            int index = 0;
            for (String key : params.keySet()) {
                ps[index++] = new BasicNameValuePair(key, params.get(key).toString());
            }
        }

        String result;
        String url = Api.getHost()
                + request.getAction();
        AbstractApi.GsonResponse resp = null;
        try {
            // Any exception in the post or the parse is logged and swallowed, so the caller
            // receives null and must check for it.
            result = HttpRequest.post(url, ps);
            Gson gson = new Gson();
            resp = gson.fromJson(result, request.getResponseType());
        } catch (Exception e) {
            Log.e("NetworkActivity", "error when post " + url, e);
        }
        return resp;
    }

    /**
     * 在新线程中进行post操作
     */
    private class HttpPostRequestThread implements Runnable {
        private int rCode;
        private String httpUrl;
        private BasicNameValuePair[] httpParams;
        private boolean isApi;
        private List<HttpRequest.UploadFile> files;

        public HttpPostRequestThread(String url, BasicNameValuePair[] params, int requestCode,
                                     boolean isApiRequest, List<HttpRequest.UploadFile> fList) {
            this(url, params, requestCode, isApiRequest);
            this.files = fList;
        }

        public HttpPostRequestThread(String url, BasicNameValuePair[] params, int requestCode,
                                     boolean isApiRequest) {
            this.rCode = requestCode;
            this.httpUrl = url;
            this.httpParams = params;
            this.isApi = isApiRequest;
        }

        @Override
        public void run() {
            String result;
            // With files, the pair array is turned back into a map for the file-post overload of
            // HttpRequest.post.
            if (files != null && files.size() > 0) {
                HashMap<String, String> p = new HashMap<String, String>();
                if (httpParams != null && httpParams.length > 0) {
                    for (int i = 0; i < httpParams.length; i++) {
                        BasicNameValuePair vp = httpParams[i];
                        p.put(vp.getName(), vp.getValue());
                    }
                }
                try {
                    result = HttpRequest.post(httpUrl, files, p);
                } catch (IOException e) {
                    // An IOException is replaced by an error response carrying
                    // CODE_NET_WORK_ERROR. Its toString() is then sent on as the result, so the
                    // handler is still called.
                    AbstractApi.GsonResponse code = new AbstractApi.EmptyGsonResponse();
                    code.setCode(AbstractApi.GsonResponse.CODE_NET_WORK_ERROR);
                    code.setMsg("很抱歉，服务器出错！暂时不能连接到服务器，请稍候再试。");
                    result = code.toString();
                    Log.e("HttpPostRequestThread", "error when post file to server", e);
                }
            } else {
                result = HttpRequest.post(httpUrl, httpParams);
            }
            // Chooses the API handler or the plain handler using the flag set by the caller's post
            // variant.
            if (isApi) {
                Message msg = NetworkActivity.this.apiHandler.obtainMessage(rCode, result);
                NetworkActivity.this.apiHandler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(rCode, result);
                handler.sendMessage(msg);
            }
        }
    }

    private class WorkThread implements Runnable {
        private Worker worker;

        public WorkThread(Worker w) {
            worker = w;
        }

        @Override
        public void run() {
            // Packs the job's id and result into one WorkResult and sends it under the reserved
            // code, so handler sends it to onBackWorkFinished.
            Object o = null;
            if (worker != null) {
                o = worker.doWork();
            }
            WorkResult r = new WorkResult();
            r.workId = worker.getWorkId();
            r.workResult = o;
            Message msg = handler.obtainMessage(WORKD_FINISHED_MSG, r);
            handler.sendMessage(msg);
        }
    }

    /**
     * 在新线程中进行get操作
     */
    private class HttpGetRequestThread implements Runnable {
        private int rCode;
        private String httpUrl;

        /**
         * @param url         请求的url
         * @param requestCode 用于标示这一请求，以便回调到处理结果时，判定响应了哪个请求
         */
        public HttpGetRequestThread(String url, int requestCode) {
            this.rCode = requestCode;
            this.httpUrl = url;
        }

        @Override
        public void run() {
            // GET results always go to the plain handler and therefore to afterPost, never through
            // API parsing.
            String result = HttpRequest.get(httpUrl);
            Message msg = handler.obtainMessage(rCode, result);
            handler.sendMessage(msg);
        }
    }
}
