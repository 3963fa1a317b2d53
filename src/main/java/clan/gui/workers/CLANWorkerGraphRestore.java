/*
 * Loads a graph from an XML file off the event thread. construct parses the file and makes one
 * state for each state element, recording its point when it has both x and y, then links
 * transitions and the initial state to those states by name. The result is stored in fields only
 * after the whole file has been read, so any failure leaves graph null and finished just clears
 * the status message, keeping whatever the view showed. Otherwise finished hands the points and
 * then the graph to the view.
 */
package clan.gui.workers;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;
import clan.gui.CLANGraphView;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an XML graph file into a new graph and the points it gives, then hands both to the view,
 * which shows the graph on the same panels.
 */
public class CLANWorkerGraphRestore extends SwingWorker {

    CLANGraphView view;
    String graphPath;
    JLabel statusAnimationLabel;
    Graph graph;
    Map<State, Point2D> locationMap;

    public CLANWorkerGraphRestore(JPanel graphPanel, JPanel outerPanel, CLANGraphView view,
            String graphPath, JLabel statusAnimationLabel) {
        // The view's setGraph draws on these same panels.
        this.view = view;
        this.graphPath = graphPath;
        this.statusAnimationLabel = statusAnimationLabel;
        statusAnimationLabel.setEnabled(false);
    }

    protected void construct() {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(graphPath)).getDocumentElement();
            // A well-formed file with another root, such as a lone state element, is rejected
            // here.
            if (!root.getTagName().equals("graph")) {
                throw new IOException("no graph in " + graphPath);
            }
            Graph read = new Graph();
            // Name lookup for transitions and the initial state. With a duplicate name the later
            // state wins here, while both stay in S.
            Map<String, State> states = new HashMap<String, State>();
            Map<State, Point2D> points = new HashMap<State, Point2D>();
            NodeList list = root.getElementsByTagName("state");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                State s = new State(e.getAttribute("name"));
                read.S.add(s);
                states.put(s.name, s);
                if (e.hasAttribute("x") && e.hasAttribute("y")) {
                    points.put(s, new Point2D.Double(Double.parseDouble(e.getAttribute("x")),
                            Double.parseDouble(e.getAttribute("y"))));
                }
            }
            list = root.getElementsByTagName("transition");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                // The ends are the very State objects created above, so they match the points map,
                // which is keyed by those objects.
                read.T.add(new Transition(states.get(e.getAttribute("from")),
                        states.get(e.getAttribute("to")), e.getAttribute("label")));
            }
            read.s0 = states.get(root.getAttribute("initial"));
            // Assigned last, so a parse or number error midway leaves both fields null.
            graph = read;
            locationMap = points;
        } catch (Exception e) {
            System.out.println("Could not open Graph:"+e.getMessage());
        }
    }

    protected void finished() {
        statusAnimationLabel.setEnabled(true);
        if (graph == null) {
            view.clearStatusMessage();
            return;
        }
        // The points go in before the graph, so they are already in the view when setGraph runs.
        view.setLocationMap(locationMap);
        view.setGraph(graph);
    }
}
