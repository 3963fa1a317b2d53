package clan.graph;

/**
 * A transition from one state to another on an action; the label is the edge label.
 */
public class Transition {

    /**
     * Persist and both translators read from.name and to.name, so neither end may be null.
     */
    public State from;
    public State to;
    public String label;

    public Transition(State from, State to, String label) {
        this.from = from;
        this.to = to;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
