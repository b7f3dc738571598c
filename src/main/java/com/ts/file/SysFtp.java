package com.ts.file;

import com.ts.exception.TsException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp操作
 */
public class SysFtp {

    /**
     * 上传文件
     * @param url
     * @param port
     * @param username
     * @param pwd
     * @param workpath
     * @param fileName
     * @param fileStream
     * @return
     */
    public static boolean upload(String url, int port, String username, String pwd,
                                 String workpath, String fileName, InputStream fileStream) throws TsException {

        boolean rtFlag = false;
        FTPClient ftp = new FTPClient();

        try{
        ftp.connect(url, port);
        ftp.login(username, pwd);

        //连接成功后，检查回复代码是否正常
        int istatus = ftp.getReplyCode();
        // The reply code is read after login, so it reflects the login reply. A failure returns
        // false instead of throwing.
        if(!FTPReply.isPositiveCompletion(istatus)){
            ftp.disconnect();
            return rtFlag;
        }


        //登陆成功后 切换到工作目录
        workpath = new String(workpath.getBytes("GBK"), "iso-8859-1");
        boolean inWorkPath = ftp.changeWorkingDirectory(workpath);

        //设置上传文件类型为二进制文件
        ftp.setFileType(FTP.BINARY_FILE_TYPE);

        // Re-decoding the GBK bytes as ISO-8859-1 makes the control connection, which writes
        // characters as ISO-8859-1 by default, send the raw GBK bytes of a Chinese name.
        fileName = new String(fileName.getBytes("GBK"), "iso-8859-1");
        // True only when the work directory was entered and the server stored the file; nothing
        // is stored when the directory can't be entered.
        rtFlag = inWorkPath && ftp.storeFile(fileName, fileStream);

        //退出FTP，与服务器断开链接
        ftp.logout();

        } catch (IOException e) {
            throw new TsException(e);
        }finally {
            disconnect(ftp);
            // The caller's stream is closed on every path, including the early return, so this
            // method owns it once called.
            if(fileStream != null){
                try {
                    fileStream.close();
                } catch (IOException e) {
                    throw new TsException(e);
                }
            }
        }

        return  rtFlag;
    }

    /**
     * 下载文件
     * @param url ftp服务器IP
     * @param port ftp端口
     * @param username
     * @param pwd
     * @param remotePath 服务器上工作路径
     * @param remoteFile  下载的目标文件
     * @param localFile  下载目录
     * @return
     */
    public static boolean download(String url, int port, String username, String pwd,
                                   String remotePath, String remoteFile, String localFile)
                                                             throws TsException {

        boolean rtFlag = false;
        FTPClient ftp = new FTPClient();
        BufferedOutputStream bos = null;

        try {

            ftp.connect(url,port);  //连接
            ftp.login(username, pwd);

            // 失败
            int istatus = ftp.getReplyCode();
            if(!FTPReply.isPositiveCompletion(istatus)) {
                ftp.disconnect();
                return rtFlag;
            }

            //工作路径
            remotePath = new String(remotePath.getBytes("GBK"),"iso-8859-1");
            boolean inRemotePath = ftp.changeWorkingDirectory(remotePath);

            remoteFile = new String(remoteFile.getBytes("GBK"),"iso-8859-1");
            // Creates or truncates the local file before the transfer starts.
            bos = new BufferedOutputStream(new FileOutputStream(localFile));

            // True only when the remote directory was entered and the file retrieved.
            rtFlag = inRemotePath && ftp.retrieveFile(remoteFile, bos);
            ftp.logout();

        }catch (IOException e){
            throw new TsException(e);
        }finally {
            disconnect(ftp);
            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    throw  new TsException(e);
                }
            }
        }

        return  rtFlag;

    }

    /**
     * 获取ftp服务器中工作路径下的文件列表
     * @param url
     * @param port
     * @param username
     * @param pwd
     * @param remoteDir 服务器工作路径
     * @return
     */
    public static String[] getFtpFiles(String url, int port, String username, String pwd,String remoteDir) throws TsException {

        String[] ftpList = null;
        FTPClient ftp = new FTPClient();

        try {
            ftp.connect(url, port);
            ftp.login(username, pwd);

            // 失败
            int istatus = ftp.getReplyCode();
            if(!FTPReply.isPositiveCompletion(istatus)) {
                ftp.disconnect();
                // Unlike upload and download, a failed login throws rather than returning a flag.
                throw new TsException("无法连接FTP");
            }

            remoteDir = new String(remoteDir.getBytes("GBK"), "iso-8859-1");
            // The work directory itself is listed; one that can't be entered lists nothing.
            FTPFile[] flist = ftp.changeWorkingDirectory(remoteDir) ? ftp.listFiles() : new FTPFile[0];

            // The array holds names only, in the order the server listed them. An empty directory
            // gives a zero-length array.
            ftpList = new String[flist.length];
            for(int i=0; i<flist.length; i++){
                FTPFile f = flist[i];
                ftpList[i] = f.getName();
            }


            ftp.logout();

        } catch (java.io.IOException e) {
            throw new TsException(e);
        } finally {
            disconnect(ftp);
        }

        return ftpList;

    }

    /**
     * 断开与服务器的连接，每次操作结束时调用
     */
    private static void disconnect(FTPClient ftp) {
        try {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        } catch (IOException e) {
        }
    }
}
