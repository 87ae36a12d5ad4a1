/*
 * Uploads one audio file to a server over a GSocketClient and reports the result to a listener on
 * the UI thread. Callers set the file, listener and socket client, then run this on a worker
 * thread. upload() follows a fixed exchange. It requests the server time, then sends a verify
 * command with the user, game and zone ids, the file extension, the file length and an MD5 derived
 * from the time. It then streams the file in 8 KB chunks, each tagged with a position flag, and
 * reads one final reply that holds the URL. The finally block closes both the file stream and the
 * socket.
 */
package com.galbevel.sdk.gcloud;

import android.app.Activity;
import android.content.Context;

import com.galbevel.sdk.gcloud.listener.IUploaderListener;
import com.galbevel.sdk.net.GSocketClient;
import com.galbevel.sdk.net.protocol.GReqServerTimeCmd;
import com.galbevel.sdk.net.protocol.GReqServerUploadCmd;
import com.galbevel.sdk.net.protocol.GReqServerVerifyCmd;
import com.galbevel.sdk.net.protocol.GRtnServerTimeCmd;
import com.galbevel.sdk.net.protocol.GRtnServerUploadCmd;
import com.galbevel.sdk.net.protocol.GRtnServerVerifyCmd;
import com.galbevel.sdk.utils.GByteUtils;
import com.galbevel.sdk.utils.GFileUtils;
import com.galbevel.sdk.utils.GMD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class GUploader implements Runnable
{
    /**
     * Bytes per upload chunk (8192); also the size of the reusable read buffer.
     */
    private static final int CHUNK_SIZE = 8*1024;//8K

    /**
     * The context must be an Activity, because both callbacks cast it in order to post to the UI
     * thread.
     */
    public GUploader(Context con, long userID, int gameID, int zoneID) {
        context = con;
        UID = userID;
        GID = gameID;
        ZID = zoneID;
    }

    private File file = null;
    private FileInputStream fileInputStream = null;
    /**
     * Number of chunks for the current file, the ceiling of length / CHUNK_SIZE; set during
     * upload().
     */
    private int nChunkCount;

    protected Context context;
    protected long UID = 0;
    protected int GID = 0;
    protected int ZID = 0;

    protected String uploadFileName;
    protected String fileExt;
    protected String urlFileName;
    /**
     * URL returned by the server after a successful upload; run() passes it to onSuccess.
     */
    protected String url;

    protected IUploaderListener listener = null;
    protected GSocketClient socketClient = null;

    /**
     * fileExt is derived from the path here and sent in the verify command, so this must be called
     * before upload().
     */
    public void setUploadFile(final String path)
    {
        this.uploadFileName = path;
        this.fileExt = GFileUtils.getFileExtension(path);
    }

    public void setListener(final IUploaderListener listener) {
        this.listener = listener;
    }

    public void setSocketClient(final GSocketClient client)
    {
        this.socketClient = client;
    }

    /**
     * The listener is read into a final local, so the posted Runnable calls the listener held at
     * call time; nothing is posted when it is null.
     */
    protected void onSuccess(final String tranID,final String url)
    {
        final IUploaderListener flistener = this.listener;
        if(flistener != null)
        {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onSuccess(tranID,url);
                }
            });
        }
    }

    /**
     * Same posting pattern as onSuccess; every call from this class passes the upload file path as
     * tranID.
     */
    protected void onFailed(final String tranID,final String msg)
    {
        final IUploaderListener flistener = this.listener;
        if(flistener != null)
        {
            ((Activity)this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flistener.onFailed(tranID, msg);
                }
            });
        }
    }

    /*
    上传语音到云服务平台
    */
    protected boolean upload()
    {
        boolean ret = false;

        // With no socket client the method only logs and returns false; no listener callback is
        // made.
        if(socketClient == null)
        {
            GCloudLog.e("socketClient is null");
        }
        else
        {
            GCloudLog.d("---------------------连接上传服务器---------------------");

            try
            {
                // connect() returning false is reported as a connection failure; exceptions thrown
                // by any step below go to the catch blocks.
                if(socketClient.connect())
                {
                    /*
                    获取服务器时间
                    */
                    GReqServerTimeCmd reqServerTimeCmd = new GReqServerTimeCmd(20160531);
                    socketClient.sendCmd(reqServerTimeCmd);

                    GRtnServerTimeCmd rtnServerTimeCmd = new GRtnServerTimeCmd();
                    socketClient.receiveCmd(rtnServerTimeCmd);

                    if(rtnServerTimeCmd.isSuccess() )
                    {
                        long serverTime = rtnServerTimeCmd.getServerTime();
                        // Integer division by 30, e.g. 95 becomes 3, so the derived value stays
                        // the same across 30 units of server time.
                        long CPTime = serverTime / 30;
                        GReqServerVerifyCmd reqServerVerifyCmd;

                        //生成密钥
                        String s1 = "" + CPTime + UID + ZID + CPTime;
                        // s1 concatenates CPTime, UID, ZID and CPTime again as decimal text, e.g.
                        // 3, 7, 2 gives "3723"; its MD5 string goes into the verify command.
                        String MD5Str = GMD5Utils.stringToMD5(s1);

                        file = new File(uploadFileName);

                        // The file length is cast to int, and that one value is both declared to
                        // the server and used to size the chunks.
                        int voiceLength = (int)file.length();

                        reqServerVerifyCmd = new GReqServerVerifyCmd(UID, GID, ZID, fileExt.toCharArray(), voiceLength, MD5Str.toCharArray());
                        socketClient.sendCmd(reqServerVerifyCmd);

                        GRtnServerVerifyCmd rtnServerVerifyCmd = new GRtnServerVerifyCmd();
                        socketClient.receiveCmd(rtnServerVerifyCmd);
                        if (rtnServerVerifyCmd.isSuccess())
                        {
                            GReqServerUploadCmd reqServerUploadCmd;

                            GCloudLog.d("---------------------服务器连接成功---------------------");
                            GCloudLog.d("---------------------开始发送录音---------------------");

                            fileInputStream = new FileInputStream(file);
                            GCloudLog.d("voiceLength = " + voiceLength);
                            if(voiceLength > 0)
                            {
                                // Full chunks come first, then one more for any partial tail:
                                // 20000 bytes gives 2 full chunks plus 1 for the remaining 3616,
                                // so 3 chunks in total.
                                nChunkCount = voiceLength / CHUNK_SIZE;
                            }

                            if (voiceLength % CHUNK_SIZE != 0)
                            {
                                nChunkCount = nChunkCount + 1;
                            }

                            byte[] tempData = new byte[CHUNK_SIZE];
                            byte[] data = null;
                            byte flag = 0; //0为中间数据包，1为第一个数据包，2为最后一个数据包，3为只发一个数据包
                            int i = 0;
                            int nLeft = 0;//剩余
                            while (i < nChunkCount)
                            {
                                /*
                                分段传输的数据长度
                                */
                                if (i + 1 == nChunkCount)
                                {
                                    // The last chunk carries what remains after the full ones,
                                    // e.g. 20000 - 2 * 8192 = 3616; a length that is an exact
                                    // multiple gives a full 8192 here.
                                    nLeft = voiceLength - (nChunkCount - 1) * CHUNK_SIZE;
                                }
                                else
                                {
                                    nLeft = CHUNK_SIZE;
                                }

                                /*
                                读取数据
                                */
                                data = new byte[nLeft];

                                int idx = 0;
                                // read() may return fewer bytes than requested, so the loop
                                // advances idx into tempData until this chunk's nLeft bytes are
                                // filled.
                                while (nLeft > 0)
                                {
                                    try
                                    {
                                        final int ret0 = fileInputStream.read(tempData, idx, nLeft);
                                        idx += ret0;
                                        nLeft -= ret0;
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        onFailed(uploadFileName,"上传读取文件失败," + socketClient.toString());
                                        // Returning here still runs the finally block, which
                                        // closes the file stream and the socket.
                                        return false;
                                    }
                                }
                                // Only the first data.length bytes of the reused buffer belong to
                                // this chunk, so they are copied into an array of exact size.
                                System.arraycopy(tempData, 0 , data, 0, data.length );
                                // Flags mark each chunk's position: 3 for a lone chunk, otherwise
                                // 1 for the first, 2 for the last and 0 in between; 3 chunks go
                                // out as 1, 0, 2 and 2 chunks as 1, 2.
                                GCloudLog.i("第" + (i + 1) + "次上传，本次上传的数据长度为" + data.length);

                                /*
                                确认数据包类型标识
                                */
                                if (nChunkCount == 1) //如果总包数为1
                                {
                                    GCloudLog.i("只发一个数据包");
                                    flag = 3;
                                } else if (i + 1 == nChunkCount)//如果是最后一个
                                {
                                    GCloudLog.i("最后一个数据包");
                                    flag = 2;
                                } else if (i == 0) //如果是第一个
                                {
                                    GCloudLog.i("第一个数据包");
                                    flag = 1;
                                } else {
                                    GCloudLog.i("中间数据包");
                                    flag = 0;
                                }

                                // The chunk length is cast to short, which holds up to 8192, and
                                // the bytes are converted with GByteUtils.bytesToChars for the
                                // command's data.
                                reqServerUploadCmd = new GReqServerUploadCmd((short) data.length, flag, GByteUtils.bytesToChars(data));
                                socketClient.sendCmd(reqServerUploadCmd);

                                i = i + 1;
                            }

                            GCloudLog.d("数据传输完毕，准备接收返回数据");
                            GRtnServerUploadCmd rtnServerUploadCmd = new GRtnServerUploadCmd();
                            // No reply is read between chunks; a single reply is read only after
                            // every chunk has been sent, and on success it carries the URL.
                            socketClient.receiveCmd(rtnServerUploadCmd);

                            if (rtnServerUploadCmd.isSuccess())
                            {
                                GCloudLog.d("数据传输完毕,返回成功");
                                url = rtnServerUploadCmd.getUrl();
                                GCloudLog.d("服务器返回的url：" + url);
                                // The stream is closed and nulled here, so the finally block skips
                                // it.
                                if (fileInputStream != null) {
                                    fileInputStream.close();
                                    fileInputStream = null;
                                }

                                file = null;
                                GCloudLog.d("---------------------上传成功---------------------");

                                ret = true;
                            } else {
                                onFailed(uploadFileName,"上传服务器上传文件返回失败," + socketClient.toString());
                                GCloudLog.e("---------------------上传服务器上传文件返回失败---------------------");
                            }
                        }
                        else
                        {
                            onFailed(uploadFileName,"上传服务器验证失败," + socketClient.toString());
                            GCloudLog.e("---------------------上传服务器验证失败---------------------");
                        }
                    }
                    else
                    {
                        onFailed(uploadFileName,"上传服务器获取服务器时间失败," + socketClient.toString());
                        GCloudLog.e("---------------------上传服务器获取服务器时间失败---------------------");
                    }
                }
                else
                {
                    onFailed(uploadFileName,"连接服务器失败," + socketClient.toString());
                }
            }
            catch (SocketTimeoutException e)
            {
                onFailed(uploadFileName,"上传服务器SocketTimeoutException," + socketClient.toString());
                GCloudLog.e("GCloudUpload SocketTimeoutException", e);
            }
            catch (Exception e)
            {
                onFailed(uploadFileName,"上传服务器GCloudUpload Exception," + socketClient.toString());
                GCloudLog.e("GCloudUpload Exception", e);
            }
            finally
            {
                try
                {
                    if (fileInputStream != null)
                    {
                        fileInputStream.close();
                        fileInputStream = null;
                    }
                }
                catch (IOException e)
                {
                    GCloudLog.e("GCloudUpload文件读取流关闭异常！");
                }

                // The socket is closed after every attempt, whether it succeeded or failed, so
                // each upload() opens and closes its own connection.
                if (socketClient != null) {
                    try
                    {
                        socketClient.close();
                    }
                    catch (IOException e)
                    {
                        GCloudLog.e("GCloudUpload socketClient close关闭异常！");
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public void run()
    {
        // upload() reports its own failures through onFailed, so only success is handled here.
        if(upload())
        {
            onSuccess(uploadFileName,url);
        }
    }
}
