package com.huawei.it.w3m.core.http;

import android.text.TextUtils;

import com.huawei.it.w3m.core.http.util.HttpUtil;

import java.util.UUID;

import retrofit2.Call;

/**
 * 需要设置ResponseListener，并且执行submit;
 */
public class RetrofitRequest<T> implements Comparable<RetrofitRequest<T>> {
    private Call<T> call;
    /**
     * The constructor sets this to PRIORITY_NORMAL.
     */
    private int priority;// =PRIORITY_NORMAL
    private int sequenceNumber;
    public static final int PRIORITY_RETRY = -1;  // 重试请求，优先级最低
    public static final int PRIORITY_IMMEDIATE = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2; // 默认
    public static final int PRIORITY_LOW = 3;

    private boolean responseOnMainThread; // =false
    /**
     * 是否同步请求
     * <br>
     * true: 不在等待队列排队
     * <br>
     * false: 请求进入等待队列排队执行
     */
    private boolean synchronous;
    private RetrofitResponseListener<T> responseListener;
    private String traceId;

    private String uuid;

    /**
     * Instantiates a new Retrofit request.
     *
     * @param call the call
     */
    public RetrofitRequest(Call<T> call) {
        // equals() and hashCode() depend only on this random uuid, so queue removal finds the
        // request whatever call, priority or sequence number it holds now.
        this.uuid = UUID.randomUUID().toString();
        this.call = call;
        this.priority = PRIORITY_NORMAL;
        this.responseOnMainThread = false;
    }

    /**
     * Orders by priority, and by sequence number when priorities are equal.
     * PriorityBlockingQueue.take() returns the element this method ranks least.
     */
    @Override
    public int compareTo(RetrofitRequest<T> another) {
        // The subtraction cannot overflow for priorities from -1 to 3 and sequence numbers from 1
        // upward. PRIORITY_RETRY stays the lowest, after PRIORITY_LOW.
        if (another.priority != this.priority && (this.priority == PRIORITY_RETRY || another.priority == PRIORITY_RETRY)) {
            return another.priority - this.priority;
        }
        return another.priority == this.priority ? this.sequenceNumber - another.sequenceNumber : this.priority - another.priority;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RetrofitRequest) {
            RetrofitRequest request = (RetrofitRequest) obj;
            return this.uuid.equals(request.uuid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    /**
     * Get uuid string.
     *
     * @return the string
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets sequence number.
     *
     * @param sequenceNumber the sequence number
     */
    void setSequenceNumber(int sequenceNumber) {
        // This is package-private: only RetrofitHttp assigns it, when the request is submitted.
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Gets call.
     *
     * @return the call
     */
    public Call<T> getCall() {
        // Returns a new clone on every call, not the stored instance.
        return call.clone();
    }

    /**
     * Sets call.
     *
     * @param call the call
     */
    public void setCall(Call<?> call) {
        // The cast is unchecked. A call of a different response type fails only later, where its
        // result is used as T.
        this.call = (Call<T>) call;
    }

    /**
     * Gets priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets priority.
     *
     * @param priority the priority
     * @return the retrofit request
     */
    public RetrofitRequest<T> setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return call.request().url().toString();
    }

    /**
     * Is synchronous boolean.
     *
     * @return the boolean
     */
    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Sets synchronous.
     *
     * @param synchronous the synchronous
     */
    protected void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * Gets response listener.
     *
     * @return the response listener
     */
    public RetrofitResponseListener<T> getResponseListener() {
        return responseListener;
    }


    /**
     * Sets response listener.
     *
     * @param responseListener the response listener
     * @return the response listener
     */
    public RetrofitRequest<T> setResponseListener(RetrofitResponseListener<T> responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    /**
     * Is response on main thread boolean.
     *
     * @return the boolean
     */
    public boolean isResponseOnMainThread() {
        return responseOnMainThread;
    }

    /**
     * Sets response on main thread.
     *
     * @param responseOnMainThread the response on main thread
     * @return the response on main thread
     */
    public RetrofitRequest<T> setResponseOnMainThread(boolean responseOnMainThread) {
        this.responseOnMainThread = responseOnMainThread;
        return this;
    }

    /**
     * Submit.
     */
    public void submit() {
        // This queues the request through the shared RetrofitHelper instance; the result arrives
        // through the response listener.
        RetrofitHelper.getInstance().submitRequest(this);
    }

    /**
     * Execute retrofit response.
     *
     * @return the retrofit response
     */
    public RetrofitResponse<T> execute() {
        // This blocks the calling thread until the request completes.
        return RetrofitHelper.getInstance().executeRequest(this);
    }

    /**
     * Cancel.
     */
    public void cancel() {
        RetrofitHelper.getInstance().cancelRequest(this);
    }

    /**
     * Gets track id.
     *
     * @return the track id
     */
    public String getTraceId() {
        // The trace id is created once and reused, so every log line for this request carries the
        // same id.
        if (TextUtils.isEmpty(traceId)) {
            traceId = HttpUtil.getTrackId();
        }
        return traceId;
    }
}
