/*
 * Holds one shared set of media fields (title, url and cover) behind a lazily created static
 * instance, plus a list of broadcast receivers that unregisterReceivers detaches from a Context
 * and then drops.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.widget.MsgMusicView;

import java.util.ArrayList;

public class RouteInfo {
    public static RouteInfo instance;
    public static RouteInfo getInstance(){
        if(instance==null){
            instance = new RouteInfo();
        }
        return instance;
    }
    public String title;
    public String url;
    public String cover ;
    public ArrayList<MsgMusicView.MyBroadcastReceiver> receivers = new ArrayList<MsgMusicView.MyBroadcastReceiver>();

    public String getTitle(){
        return title;
    }
    public String getCover(){
        return cover;
    }
    public String getUrl(){
        return url;
    }
    public void setTitle(String t){
        title = t;
    }
    public void setUrlAndCover(String title,String url,String cover,String album,String singer){
        this.url = url;
        this.cover = cover;
    }

    /**
     * An empty list is left as it is; otherwise every receiver is unregistered and the list is set
     * to null, so a later call does nothing and the field must be reassigned before receivers are
     * added again.
     */
    public void unregisterReceivers(Context context) {
        if(receivers != null && receivers.size() > 0){
            for(int i = 0;i < receivers.size();i++){
                context.unregisterReceiver(receivers.get(i));
            }
            receivers.clear();
            receivers = null;
        }

    }
}
