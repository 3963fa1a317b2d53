package clan.graph;

/**
 * A state of the automaton; its name is the vertex label.
 */
public class State {

    /**
     * Restore looks up transition ends by this name; a repeated name resolves to the last state
     * read.
     */
    public String name;

    public State(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
