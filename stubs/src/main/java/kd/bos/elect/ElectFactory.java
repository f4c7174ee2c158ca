// Stand-in for the host platform's leader election: hands out a one-node elector per name.
package kd.bos.elect;

public final class ElectFactory {

    private ElectFactory() {
    }

    public static Elector getElector(String name) {
        return new Elector();
    }
}
