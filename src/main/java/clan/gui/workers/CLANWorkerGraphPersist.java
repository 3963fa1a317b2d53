/*
 * Saves a graph to an XML file off the event thread. construct builds a DOM whose graph root
 * carries the initial state's name, then adds one state element for each state in set order, with
 * its point when the location map has one, then one transition element for each transition, naming
 * its two ends. It writes the DOM indented, and finished then clears the view's status message and
 * re-enables the status label that the constructor greyed out. Transitions refer to states only by
 * name, which is how the restore worker links them back up.
 */
package clan.gui.workers;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;
import clan.gui.CLANGraphView;

import java.awt.geom.Point2D;
import java.io.FileOutputStream;
import java.util.Map;

import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a graph to an XML graph file: its initial state, each state with its point, and each
 * transition.
 */
public class CLANWorkerGraphPersist extends SwingWorker {

    Graph g;
    CLANGraphView view;
    Map<State, Point2D> locationMap;
    String graphPath;
    JLabel statusAnimationLabel;

    public CLANWorkerGraphPersist(Graph g, CLANGraphView view, Map<State, Point2D> locationMap,
            String graphPath, JLabel statusAnimationLabel) {
        this.g = g;
        this.view = view;
        this.locationMap = locationMap;
        this.graphPath = graphPath;
        this.statusAnimationLabel = statusAnimationLabel;
        statusAnimationLabel.setEnabled(false);
    }

    protected void construct() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element graph = doc.createElement("graph");
            // With no initial state the attribute is left out.
            if (g.s0 != null) {
                graph.setAttribute("initial", g.s0.name);
            }
            doc.appendChild(graph);
            for (State s : g.S) {
                Element state = doc.createElement("state");
                state.setAttribute("name", s.name);
                // States the map has no point for get no x or y, so on reading back they keep the
                // place the circle layout gives them.
                Point2D point = locationMap.get(s);
                if (point != null) {
                    state.setAttribute("x", String.valueOf(point.getX()));
                    state.setAttribute("y", String.valueOf(point.getY()));
                }
                graph.appendChild(state);
            }
            for (Transition t : g.T) {
                Element transition = doc.createElement("transition");
                transition.setAttribute("from", t.from.name);
                transition.setAttribute("to", t.to.name);
                transition.setAttribute("label", t.label);
                graph.appendChild(transition);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets the indent width to two spaces through the Xalan property key that the JDK
            // transformer reads.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            FileOutputStream out = new FileOutputStream(graphPath);
            // Closes the stream even when transform throws.
            try {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure, from building the DOM to writing the file, is only printed. finished
            // still runs afterwards, since construct returns normally.
            System.out.println("Could not save Graph:"+e.getMessage());
        }
    }

    protected void finished() {
        view.clearStatusMessage();
        statusAnimationLabel.setEnabled(true);
    }
}
