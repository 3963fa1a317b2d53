package clan.translators;

import clan.graph.Graph;
import clan.graph.Transition;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes a graph as a NuSMV model: the labels as an input variable, the states as the state
 * variable, and one case a transition; with no matching transition the state stays.
 */
public class CLToNuSMVTranslator implements Translator {

    public String doTranslate(Graph g) {
        // Repeated labels are listed once, in first-use order.
        Set<String> labels = new LinkedHashSet<String>();
        for (Transition t : g.T) {
            labels.add(t.label);
        }
        StringBuilder out = new StringBuilder("MODULE main\nIVAR\n");
        out.append("  action : {").append(list(labels)).append("};\nVAR\n");
        out.append("  state : {").append(list(g.S)).append("};\nASSIGN\n");
        // g.s0 must be set; a null initial state throws here.
        out.append("  init(state) := ").append(g.s0.name).append(";\n");
        out.append("  next(state) := case\n");
        // NuSMV takes the first true case, so an earlier transition wins for the same state and
        // label.
        for (Transition t : g.T) {
            out.append("    state = ").append(t.from.name).append(" & action = ").append(t.label);
            out.append(" : ").append(t.to.name).append(";\n");
        }
        // Must stay last, or it would hide every transition.
        return out.append("    TRUE : state;\n  esac;\n").toString();
    }

    private static String list(Collection<?> items) {
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            out.append(out.length() == 0 ? "" : ", ").append(item);
        }
        return out.toString();
    }
}
