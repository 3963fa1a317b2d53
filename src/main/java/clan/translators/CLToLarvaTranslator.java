package clan.translators;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes a graph as a Larva script: one event a label, the initial state STARTING, the others
 * NORMAL, and one transition a line with empty condition and action.
 */
public class CLToLarvaTranslator implements Translator {

    public String doTranslate(Graph g) {
        // One event per distinct label, in first-use order.
        Set<String> labels = new LinkedHashSet<String>();
        for (Transition t : g.T) {
            labels.add(t.label);
        }
        StringBuilder out = new StringBuilder("GLOBAL {\n  EVENTS {\n");
        for (String label : labels) {
            out.append("    ").append(label).append("() = {*.").append(label).append("()}\n");
        }
        out.append("  }\n  PROPERTY contract {\n    STATES {\n      NORMAL {");
        for (State s : g.S) {
            // Compared by identity, so the initial state goes only under STARTING.
            if (s != g.s0) {
                out.append(' ').append(s.name);
            }
        }
        // g.s0 must be set; a null initial state throws here.
        out.append(" }\n      STARTING { ").append(g.s0.name).append(" }\n    }\n    TRANSITIONS {\n");
        for (Transition t : g.T) {
            out.append("      ").append(t.from.name).append(" -> ").append(t.to.name);
            // The literal yields two backslashes, so pay gives [pay\\] in the script.
            out.append(" [").append(t.label).append("\\\\]\n");
        }
        return out.append("    }\n  }\n}\n").toString();
    }
}
