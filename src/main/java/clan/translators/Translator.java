package clan.translators;

import clan.graph.Graph;

/**
 * Turns a graph into the text of another tool's input.
 */
public interface Translator {

    /**
     * Both implementations need g.s0 set and both ends of every transition.
     */
    String doTranslate(Graph g);
}
