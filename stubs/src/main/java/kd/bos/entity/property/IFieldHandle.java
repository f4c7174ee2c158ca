// Stand-in for the host platform's entity metadata: a field with a DB type.
package kd.bos.entity.property;

public interface IFieldHandle {

    int getDbType();
}
