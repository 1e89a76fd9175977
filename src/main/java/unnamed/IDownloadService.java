package unnamed;

import android.os.Binder;
import android.os.RemoteException;

import com.galdetec.download.services.DownloadData;

/**
 * What DownloadService offers to bound clients. The service runs in the client's process, so the
 * binder it returns is the Stub itself and a client casts it to this interface.
 */
public interface IDownloadService {
    void pauseTask(String url) throws RemoteException;

    void deleteTask(String url) throws RemoteException;

    void continueTask(String url) throws RemoteException;

    void startManage() throws RemoteException;

    void addTask(DownloadData data) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
    }
}
