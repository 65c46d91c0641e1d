/*
 * Downloads a file on top of the generic HTTP request flow. doStartRequest first lets the
 * request's download strategy prepare the request. The default response listener then streams the
 * body either into a resumable temp file at the saved offset or into a fresh file. A Downloader
 * record holds URL, path, size, check key, completed bytes and status, and the strategy creates,
 * looks up, stores and removes it. A key made of URL, save path and file name is removed from the
 * executing set of the helper's download instance whenever a download ends early or restarts.
 * Every outcome reaches the request's progress listener, posted to the main looper when the
 * request asks for main-thread progress.
 */
package com.huawei.it.w3m.core.http.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.OkHttpProgressListener;
import com.huawei.it.w3m.core.http.RetrofitHelper;
import com.huawei.it.w3m.core.http.RetrofitHttp;
import com.huawei.it.w3m.core.http.RetrofitRequest;
import com.huawei.it.w3m.core.http.RetrofitResponse;
import com.huawei.it.w3m.core.http.RetrofitResponseListener;
import com.huawei.it.w3m.core.http.exception.HttpException;
import com.huawei.it.w3m.core.http.util.BufferedRandomAccessFile;
import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.utility.FileUtils;
import com.huawei.it.w3m.core.utility.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Headers;

public class RetrofitDownload extends RetrofitHttp {
    private static final String TAG = "RetrofitDownload";
    
    /**
     * requestType is handed unchanged to the base class.
     */
    public RetrofitDownload(int requestType) {
        super(requestType);
    }

    @Override
    protected void removeKey(RetrofitRequest request, BaseException e){
    	// The cast assumes every request routed here is a RetrofitDownloadRequest; any other type
    	// throws ClassCastException.
    	RetrofitDownloadRequest dRequest = (RetrofitDownloadRequest) request;
    	// The executing key is dropped on success (null exception) or for any error code except
    	// 10107; with 10107 the key stays registered.
    	if(null == e || 10107 != e.getErrorCode()){ 
    		StringBuilder buffer = new StringBuilder();
            buffer.append(dRequest.getUrl());
            //添加下载Request的保存路径和文件名后再做判重
            buffer.append(dRequest.getSavePath());
            buffer.append(dRequest.getFileName());
            // The parts are joined with no separator, e.g. URL "u", save path "/s/" and file name
            // "a.bin" give "u/s/a.bin"; the same format is rebuilt twice in download below and
            // must stay identical there.
            String key = buffer.toString();
            RetrofitHelper.getInstance().getRetrofitHttpDownload().getRequestQueueExecuting().getIdArr().remove(key);	
    	}
    }
    
    @Override
    public void cancelRequest(RetrofitRequest<?> request) {
        if (null != request) {
            // A null request is ignored. Otherwise the partial file and its stored record are
            // deleted before the base cancel, so a cancelled download cannot be resumed later.
            RetrofitDownloadRequest downloadRequest = (RetrofitDownloadRequest) request;
            IDownloadStrategy downloadStrategy = downloadRequest.getDownloadStrategy();
            Downloader downloader = downloadStrategy.getExistDownloader(downloadRequest);
            // When the strategy returns no downloader, no file or record is touched and only the
            // base cancel runs.
            if (null != downloader) {
                FileUtils.deleteFile(downloader.getFilePath());
                downloadStrategy.removeDownloadInfo(downloader);
            }
            super.cancelRequest(request);
        }
    }

    @Override
    protected <T> RetrofitResponse<T> doStartRequest(RetrofitRequest<T> request) {
        RetrofitResponse retrofitResponse = null;
        RetrofitDownloadRequest downloadRequest = (RetrofitDownloadRequest) request;
        IDownloadStrategy downloadStrategy = downloadRequest.getDownloadStrategy();
        try {
            //准备下载Request
            downloadRequest = downloadStrategy.prepareDownloadRequest(downloadRequest);
        } catch (BaseException e) {
            // A preparation failure is wrapped in a response carrying the exception, and no
            // request is sent.
            retrofitResponse = new RetrofitResponse<>();
            retrofitResponse.setException(e);
        }
        return null == retrofitResponse? super.doStartRequest(downloadRequest): retrofitResponse;
    }

    @Override
    protected RetrofitResponseListener getResponseListener(RetrofitRequest request) {
        RetrofitResponseListener reponseListener = request.getResponseListener();
        // Only when the caller gave no listener is the default one created and bound to this
        // request; a caller's own listener receives the raw response, and none of the file
        // handling below runs.
        if (null == reponseListener) {
            reponseListener = new DefaultRetrofitResponseListener();
            ((DefaultRetrofitResponseListener)reponseListener).setRequest((RetrofitDownloadRequest)request);
        } else {
            LogTool.p(TAG, "[method: getResponseListener]: use responseListener that transfer by user.");
        }
        return reponseListener;
    }

    /**
     * Inner class so it can reach startRequest and the outer send helpers. Its request field must
     * be set through setRequest before any callback, because both callbacks dereference it.
     */
    class DefaultRetrofitResponseListener implements RetrofitResponseListener{
        private static final String TAG = "DefaultRetrofitResponseListener";

        private RetrofitDownloadRequest request;

        public void setRequest(RetrofitDownloadRequest request) {
            this.request = request;
        }

        @Override
        public void onResponse(RetrofitResponse httpResponse) {
            OkHttpProgressListener progressListener = request.getProgressListener();
            // Without a progress listener nothing is written and no callback is sent.
            if (null == progressListener) {
                LogTool.e(TAG, "[method: onResponse]: download progressListener is null.");
                return;
            }

            // A null handler makes every send helper call the listener synchronously on the
            // current thread.
            Handler handler = null;
            if (request.isProgressOnMainThread()) {
                handler = new Handler(Looper.getMainLooper());
            }
            try {
                // onStart precedes all file work; when download restarts the request, the new
                // response sends onStart again.
                sendStart(handler, request.getProgressListener());
                download(request, httpResponse, handler, request.getDownloadStrategy());
            } catch (BaseException e) {
                // Any BaseException from download, including HttpException wrapping I/O errors,
                // ends as a single onFailure; runtime exceptions are not caught here.
                sendFailure(handler, request.getProgressListener(), e);
            }
        }

        @Override
        public void onFailure(final BaseException exception) {
            final OkHttpProgressListener progressListener = request.getProgressListener();
            if (null == progressListener) {
                LogTool.e(TAG, "[method: onFailure]: download progressListener is null.");
                return;
            }
            // Same main-thread rule as sendFailure, written inline.
            if (request.isProgressOnMainThread()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onFailure(exception);
                    }
                });
            } else {
                progressListener.onFailure(exception);
            }
        }

        private void download(RetrofitDownloadRequest request, RetrofitResponse<InputStream> httpResponse, Handler handler, IDownloadStrategy downloadStrategy) throws BaseException {
            Headers headers = httpResponse.getHeaders();
            // Path, size and check string all come from the response headers through the strategy;
            // only a size above zero is treated as known.
            String filePath = downloadStrategy.getFilePath(request, headers);
            long fileSize = downloadStrategy.getFileSize(headers);
            String serverCheckStr = downloadStrategy.getServerCheckStr(headers);
            //获取下载器
            Downloader downloader = request.getDownloader();

            boolean breakPoints = false;
            //检查剩余空间是否可以放下最后文件
            if (fileSize > 0) {
                // Checked only when the size is known, and against the full size rather than the
                // bytes still missing, e.g. a 500 MB file with 400 MB free fails with 10104 before
                // any file is created.
                if (fileSize > FileUtils.getFreeBytes(request.getSavePath())) {
                    throw new BaseException(10104, "useable space not enough.");
                }
            }
            final OkHttpProgressListener progressListener = request.getProgressListener();

            if (null == downloader) {
                // A fresh downloader writes to filePath plus ".temp", e.g. "/s/a.bin.temp", and
                // the name loses that suffix only after the check passes.
                downloader = downloadStrategy.createDownloader();
                //0 设置下载URL
                downloader.setUrlString(request.getUrl());
                //1 设置存储文件路径：此处设置成包括.temp临时文件
                downloader.setFilePath(filePath + ".temp");
                //2 设置文件大小
                downloader.setFileSize(fileSize);
                //3 设置服务器校验字符串
                downloader.setCheckKey(serverCheckStr);
                //4 初始化下载已下载的大小
                downloader.setCompleteSize(0);
                //5 判断是否支持断点下载
                breakPoints = isBreakPoint(fileSize, headers);
                downloader.setBreakPoints(breakPoints);
                //6 初始化下载器下载状态
                downloader.setStatus(1);
                //7 断点下载时保存下载信息
                if (downloader.isBreakPoints()) {
                    // Only resumable downloads are stored now and get an id; non-resumable ones
                    // are added only after verified completion in writeToFile.
                    long iId = downloadStrategy.addDownloadInfo(downloader);
                    downloader.setId(iId);
                }
            } else {
                //判断是否存在文件，不存在则开始重新下载
                LogTool.d("DefaultRetrofitResponseListener", "[method: download]: completeSize: " + downloader.getCompleteSize()
                        + "; fileSize: " + downloader.getFileSize() + " in request.");
                // With zero bytes recorded, all checks are skipped and the stream is written from
                // the start.
                if (downloader.getCompleteSize() > 0) {
                    File file = FileUtils.getFile(downloader.getFilePath());
                    //判断file是否为null，如果非null再判断完整性
                    if (null == file || TextUtils.isEmpty(serverCheckStr)) {
                        String error = (file == null) ? "local file is empty." : "server checkstr is empty. so redownload.";
                        LogTool.e(TAG, "[method: download]: " + error);
                        //移除下载链接，然后重新下载
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(request.getUrl());
                        //添加下载Request的保存路径和文件名后再做判重
                        buffer.append(request.getSavePath());
                        buffer.append(request.getFileName());
                        String key = buffer.toString();
                        // The executing key is removed before the file and record, so the
                        // restarted request starts with neither.
                        RetrofitHelper.getInstance().getRetrofitHttpDownload().getRequestQueueExecuting().getIdArr().remove(key);
                        FileUtils.deleteFile(downloader.getFilePath());
                        downloadStrategy.removeDownloadInfo(downloader);
                        //重新执行下载
                        closeStream(httpResponse.getBody());
                        startRequest(request);
                        return;
                    }
                    //判断是否下载完毕
                    boolean isComplete = false;
                    // Complete only when the recorded byte count equals the recorded size exactly.
                    if (downloader.getCompleteSize() == downloader.getFileSize()) {
                        isComplete = true;
                    }

                    // Holds the stored path, which may still end in ".temp" or may already be
                    // renamed.
                    String finalFileName = downloader.getFilePath();
                    //校验
                    String localCheckStr = downloader.getCheckKey();
                    // For a partial file the stored check key is compared with the server's, so a
                    // changed server file restarts the download; a complete file is checked by its
                    // computed local value instead.
                    if (isComplete) {
                        //获取本地文件的校验值
                        localCheckStr = downloadStrategy.getLocalFileCheckStr(downloader.getFilePath());
                    }

                    //判断校验码是否相同
                    if (!StringUtils.equalValuableString(serverCheckStr, localCheckStr)) {
                        LogTool.e(TAG, "[method: download]: check failed. serverCheckStr: "
                                + serverCheckStr + "localCheckStr: " + localCheckStr + "download is complete: " + isComplete + " so redownload.");
                        //移除下载链接，然后重新下载
                        StringBuilder buffer = new StringBuilder();
                        buffer.append(request.getUrl());
                        //添加下载Request的保存路径和文件名后再做判重
                        buffer.append(request.getSavePath());
                        buffer.append(request.getFileName());
                        String key = buffer.toString();
                        RetrofitHelper.getInstance().getRetrofitHttpDownload().getRequestQueueExecuting().getIdArr().remove(key);	
                        FileUtils.deleteFile(downloader.getFilePath());
                        downloadStrategy.removeDownloadInfo(downloader);
                        //重新执行下载
                        closeStream(httpResponse.getBody());
                        startRequest(request);
                        return;
                    }

                    if (isComplete) {
                        LogTool.p(TAG, "[method: download] file:" + filePath + " has been downloaded.");
                        //拷贝临时文件出来
                        if (!filePath.equals(finalFileName)) {
                            FileUtils.copyFile(finalFileName, filePath);
                        }
                        // The already-complete case never reads the body, so it is closed here
                        // before onComplete.
                        closeStream(httpResponse.getBody());
                        sendComplete(handler, progressListener, filePath);
                        return;
                    }
                }
            }

            //获取并设置流内容
            InputStream inStream = httpResponse.getBody();
            try {
                // Newly created resumable downloaders also take this branch; their completeSize is
                // 0, so writing starts at byte 0.
                if (downloader.isBreakPoints()) {
                    LogTool.d(TAG, "[method: download] BreakPoints completeSize: " + downloader.getCompleteSize()
                            + "; fileSize: " + downloader.getFileSize() + " in request.");
                    //文件流写到临时文件中
                    writeToRandomFile(request, handler, progressListener, inStream, downloader, downloadStrategy);
                } else {
                    LogTool.d(TAG, "[method: download] normal completeSize: " + downloader.getCompleteSize()
                            + "; fileSize: " + downloader.getFileSize() + " in request.");
                    writeToFile(handler, progressListener, inStream, downloader, downloadStrategy);
                }
            } finally {
                // Both writers leave the input stream open, so it is always closed here, even
                // after a stop, cancel or exception.
                if (null != inStream) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        LogTool.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }

        private void writeToRandomFile(
                RetrofitDownloadRequest retrofitDownloadRequest,
                Handler handler, OkHttpProgressListener progressListener,
                InputStream inStream, Downloader downloader, IDownloadStrategy downloadStrategy
        ) throws BaseException {
            if (inStream == null) {
                throw new HttpException(10207,
                        "writeToRandomFile. Failed to receive stream, instream is null.");
            }
            String filePath = downloader.getFilePath();
            BufferedRandomAccessFile randomAccessFile = null;

            try {
                // checkFile creates the file when it is missing; the returned File is needed later
                // for the rename.
                File tempFile = checkFile(filePath);
                randomAccessFile = new BufferedRandomAccessFile(filePath, "rw");
                if (randomAccessFile == null) {
                    throw new BaseException(10106,
                            "failed to create randomAccessFile....");
                }
                // Writing continues at the recorded byte count, so the incoming stream must begin
                // at that byte of the resource, e.g. 3145728 after 3 MB.
                randomAccessFile.seek(downloader.getCompleteSize());//将指针对准上次保存的位置
                int tempSize = 64 * 1024;//缓冲区大小为64k
                byte[] buffer = new byte[tempSize];

                int hasRead = 0;//看到获取了多少数据

                //注意汇报进度。因为很可能本地文件大小小于服务器文件大小
                long completeSize = downloader.getCompleteSize();
                long fileSize = downloader.getFileSize();
                long hasReadSize = 0 + completeSize;
                // Resume starts from the saved percentage, e.g. 3 MB of 10 MB gives 30, and the
                // first progress callback reports the resumed size, not zero.
                int progress = (int) (100 * hasReadSize / fileSize);
                sendProgress(handler, progressListener, hasReadSize, fileSize);

                //从inStream读取数据，放到buffer中
                //当job被主动stop或者cancel的时候就跳出循环
                while (true) {
                    hasRead = inStream.read(buffer);
                    if (hasRead == -1) {
                        // At end of stream the buffer is flushed before the whole file is hashed,
                        // so the check covers every byte written.
                        randomAccessFile.flush();

                        String checkStr = downloadStrategy.getLocalFileCheckStr(filePath);
                        if (StringUtils.equalValuableString(downloader.getCheckKey(), checkStr)) {
                            //校验一致，修改文件名后，修改downloader状态，并回调onComplete
                            filePath = filePath.endsWith(".temp") ? filePath.substring(0, filePath.length() - ".temp".length()) : filePath;
                            File newFile = new File(filePath);
                            tempFile.renameTo(newFile);

                            downloader.setFilePath(filePath);
                            downloader.setStatus(2);
                            // The stored record now holds the final path and status 2.
                            downloadStrategy.updateDownloadInfo(downloader);

                            sendComplete(handler, progressListener, filePath);
                            return;
                        } else {
                            // A mismatch deletes the file and record, so the next attempt starts
                            // over; the caller gets error 10101.
                            FileUtils.deleteFile(filePath);
                            downloadStrategy.removeDownloadInfo(downloader);
                            throw new BaseException(10101, "download file check error.");
                        }
                    }
                    // Stop is checked after a read but before its write, so that chunk is dropped
                    // and completeSize stays at the bytes already written; a resume fetches it
                    // again.
                    if (null == retrofitDownloadRequest || retrofitDownloadRequest.isStop()) {
                        randomAccessFile.flush();
                        // Status 0 and the byte count are saved and the file is kept, so the
                        // download can resume later.
                        downloader.setStatus(0);
                        downloadStrategy.updateDownloadInfo(downloader);
                        // 停止后先移出执行中的下载，收到onStop即可再次下载（续传）
                        if (null != retrofitDownloadRequest) {
                            // A null exception always removes the executing key.
                            removeKey(retrofitDownloadRequest, null);
                        }
                        sendStop(handler, progressListener, downloader);
                        return;
                    }
                    // Cancel, unlike stop, deletes the partial file and its record.
                    if (retrofitDownloadRequest.isCancel()) {
                        FileUtils.deleteFile(downloader.getFilePath());
                        downloadStrategy.removeDownloadInfo(downloader);
                        sendCancel(handler, progressListener, downloader);
                        return;
                    }
                    randomAccessFile.write(buffer, 0, hasRead);
                    hasReadSize += hasRead;
                    // The byte count is updated after every write, so a stop or I/O error leaves
                    // it matching the bytes on disk.
                    downloader.setCompleteSize(hasReadSize);//已经下载完毕

                    //汇报下载进度，每增加1%的时候汇报给调用者
                    int newProgress = (int) (100 * hasReadSize / fileSize);
                    if (newProgress > progress) {
                        progress = newProgress;
                        sendProgress(handler, progressListener, hasReadSize, fileSize);
                    }
                }
            } catch (BaseException e) {
                // BaseException is an IOException: its own code (10101, 10106) reaches the listener.
                throw e;
            } catch (IOException e) {
                // An I/O error keeps the file and saves status 0 with the current byte count,
                // leaving it resumable; the caller gets 10207.
                downloader.setStatus(0);
                downloadStrategy.updateDownloadInfo(downloader);
                throw new HttpException(10207, "occur IOException in breakpoint downloading.", e);
            } finally {
                if (null != randomAccessFile) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        // A close failure is also reported as 10207 after saving status 0, even
                        // after a return from the loop.
                        downloader.setStatus(0);
                        downloadStrategy.updateDownloadInfo(downloader);
                        throw new HttpException(10207, "occur IOException in close randomAccessFile.", e);
                    }
                }
            }
        }

        /**
         * Only creates the file when absent; an existing file is kept so earlier bytes survive.
         */
        private File checkFile(String filePath) throws IOException {
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                FileUtils.createFile(filePath);
            }
            return tempFile;
        }

        /**
         * Close errors are logged and swallowed so a restart or completion can go on.
         */
        private void closeStream(InputStream inStream) {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    LogTool.e(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Non-resumable path: always writes from byte 0 into the downloader's path.
         */
        private void writeToFile(Handler handler, OkHttpProgressListener progressListener, InputStream inStream, Downloader downloader, IDownloadStrategy dowloadStrategy) throws BaseException {
            if (inStream == null) {
                throw new HttpException(10207,
                        "writeToFile. Failed to receive stream, instream is null.");
            }
            String filePath = downloader.getFilePath();
            File tempFile = new File(filePath);
            if (!tempFile.exists()) {
                // createFile's result replaces the File, so a null result is reported as 10106
                // just below.
                tempFile = FileUtils.createFile(tempFile.getAbsolutePath());
            }
            if (tempFile == null) {
                throw new BaseException(10106,
                        "failed to create tempFile....");
            }

            OutputStream outStream = null;
            long fileSize;
            long hasReadSize = 0;
            try {
                fileSize = downloader.getFileSize();
                // A plain FileOutputStream truncates any existing file, matching the restart from
                // zero.
                outStream = new FileOutputStream(tempFile);
                byte buffer[] = new byte[4 * 1024];
                int hasRead = 0;

                //注意汇报进度，文件大小未知时不计算百分比
                hasReadSize = 0;
                // With an unknown size the percentage stays 0, so only this first progress
                // callback (with fileSize as given) is sent.
                int progress = fileSize > 0 ? (int) (100 * hasReadSize / fileSize) : 0;
                sendProgress(handler, progressListener, hasReadSize, fileSize);

                //从inStream读取数据，放到buffer中
                while ((hasRead = inStream.read(buffer)) != -1) {
                    // Uses the listener's request field; stop and cancel both raise an
                    // IOException, handled below by deleting the file and reporting failure 10207
                    // rather than onStop or onCancel.
                    if (null == request || request.isStop() || request.isCancel()) {
                        throw new IOException("user stop/cancel the downloading.");
                    }
                    //从缓冲区写数据到文件中
                    outStream.write(buffer, 0, hasRead);
                    hasReadSize += hasRead;
                    downloader.setCompleteSize(hasReadSize);//已经下载完毕

                    //汇报下载进度，每增加1%的时候汇报给调用者
                    int newProgress = fileSize > 0 ? (int) (100 * hasReadSize / fileSize) : 0;
                    if (newProgress > progress) {
                        progress = newProgress;
                        sendProgress(handler, progressListener, hasReadSize, fileSize);
                    }
                }

                // The whole file is checked once the stream ends; a mismatch deletes it and
                // reports 10101.
                if (StringUtils.equalValuableString(downloader.getCheckKey(), dowloadStrategy.getLocalFileCheckStr(filePath))) {
                    //校验一致，修改文件名后，修改downloader状态，并回调onComplete
                    filePath = tempFile.getAbsolutePath();
                    // Strips a trailing ".temp" from the absolute path, as in the resumable path.
                    filePath = filePath.endsWith(".temp") ? filePath.substring(0, filePath.length() - ".temp".length()) : filePath;
                    File newFile = new File(filePath);
                    tempFile.renameTo(newFile);
                    downloader.setFilePath(filePath);
                } else {
                    FileUtils.deleteFile(filePath);
                    throw new BaseException(10101, "download file check error.");
                }

                downloader.setCompleteSize(hasReadSize);
                downloader.setStatus(2);
                // The record is added only now, already at status 2.
                dowloadStrategy.addDownloadInfo(downloader);
                sendComplete(handler, progressListener, filePath);
            } catch (BaseException e) {
                throw e;
            } catch (IOException e) {
                // Any I/O error, including a stop or cancel, deletes the partial file, since this
                // mode cannot resume.
                FileUtils.deleteFile(filePath);
                throw new HttpException(10207, "occur IOException in normal downloading.", e);
            } finally {
                if (null != outStream) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        // A close failure also deletes the file, even after onComplete has been
                        // sent.
                        FileUtils.deleteFile(filePath);
                        throw new HttpException(10207, "occur IOException in close outStream.", e);
                    }
                }
            }
        }

        /**
         * Resumable only when the size is known and the server sends Accept-Ranges "bytes" in any
         * case; "none" or a missing header gives false.
         */
        private boolean isBreakPoint( long fileSize, Headers headers){
            String resumeStr = headers.get("Accept-Ranges");
            return (fileSize > 0 && "bytes".equalsIgnoreCase(resumeStr));
        }
    }

    /**
     * Each send helper posts to the handler when one is given, else calls the listener directly;
     * posted calls run in posting order on the main looper.
     */
    private void sendStart(Handler handler, final OkHttpProgressListener progressListener) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onStart();
                }
            });
        } else {
            progressListener.onStart();
        }
    }

    private void sendFailure(Handler handler, final OkHttpProgressListener progressListener, final BaseException exception) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onFailure(exception);
                }
            });
        } else {
            progressListener.onFailure(exception);
        }
    }

    private void sendProgress(Handler handler, final OkHttpProgressListener progressListener, final long hasReadSize, final long fileSize){
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(hasReadSize, fileSize);
                }
            });
        } else {
            progressListener.onProgress(hasReadSize, fileSize);
        }
    }

    /**
     * Logs the sizes at the moment of stopping, which are the values a later resume starts from.
     */
    private void sendStop(Handler handler, final OkHttpProgressListener progressListener, final Downloader downloader) {
        LogTool.d(TAG, "[method: sendStop] completeSize: " + downloader.getCompleteSize()
                + "; fileSize: " + downloader.getFileSize() + " in request.");
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onStop();
                }
            });
        } else {
            progressListener.onStop();
        }
    }

    /**
     * Logs the sizes at cancel time; by then the partial file and record are already deleted.
     */
    private void sendCancel(Handler handler, final OkHttpProgressListener progressListener, final Downloader downloader) {
        LogTool.d(TAG, "[method: sendCancel] completeSize: " + downloader.getCompleteSize()
                + "; fileSize: " + downloader.getFileSize() + " in request.");
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onCancel();
                }
            });
        } else {
            progressListener.onCancel();
        }
    }

    /**
     * filePath is the final file path passed to onComplete, not the temp name.
     */
    private void sendComplete(Handler handler, final OkHttpProgressListener progressListener, final String filePath) {
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onComplete(filePath);
                }
            });
        } else {
            progressListener.onComplete(filePath);
        }
    }
}
