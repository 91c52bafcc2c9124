// Stand-in for the platform: the base of its data entities.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object get(String name);

    public Object getPkValue() {
        return get("id");
    }
}
