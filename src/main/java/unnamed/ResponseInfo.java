package unnamed;

/**
 * A server answer: status "0" is success (a new one has no status), desc describes it, obj and
 * obj2 carry the answer's data.
 */
public class ResponseInfo {
    private String status;
    private String desc;
    private Object obj;
    private Object obj2;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Object getObj2() {
        return obj2;
    }

    public void setObj2(Object obj2) {
        this.obj2 = obj2;
    }
}
