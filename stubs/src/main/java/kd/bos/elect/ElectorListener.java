// Stand-in for the host platform's leader election: told when this node gains or loses mastership.
package kd.bos.elect;

public interface ElectorListener {

    void notifyMaster();

    void notifyLostMaster();
}
