package clan.graph;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The support graph of an automaton. The sets keep insertion order, so files and translations
 * come out in a stable order.
 */
public class Graph {

    /**
     * State defines no equals, so two states with the same name stay distinct in these sets.
     */
    public Set<State> S = new LinkedHashSet<State>();
    public Set<Transition> T = new LinkedHashSet<Transition>();
    public State s0;
}
