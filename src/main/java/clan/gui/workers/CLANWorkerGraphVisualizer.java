/*
 * Shows a graph in JUNG. construct copies its states and transitions into a directed multigraph
 * and lays them on a circle sized to the graph panel. It then moves each state that the view's
 * location map holds a point for to that point. finished, on the event thread, swaps the new
 * viewer into the panel, gives the viewer, mouse and layout to the view, and replaces the view's
 * location map with the layout's points.
 */
package clan.gui.workers;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;
import clan.gui.CLANGraphView;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;

import java.awt.BorderLayout;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the JUNG view of a graph, placing each state at its point in the view's location map,
 * and puts it in the graph panel in place of what was there.
 */
public class CLANWorkerGraphVisualizer extends SwingWorker {

    Graph g;
    JPanel graphPanel;
    JPanel outerPanel;
    CLANGraphView view;
    JLabel statusAnimationLabel;
    Layout<State, Transition> layout;
    VisualizationViewer<State, Transition> viewer;
    DefaultModalGraphMouse gm;

    public CLANWorkerGraphVisualizer(Graph g, JPanel graphPanel, JPanel outerPanel,
            CLANGraphView view, JLabel statusAnimationLabel) {
        this.g = g;
        this.graphPanel = graphPanel;
        this.outerPanel = outerPanel;
        this.view = view;
        this.statusAnimationLabel = statusAnimationLabel;
        statusAnimationLabel.setEnabled(false);
    }

    protected void construct() {
        // A multigraph keeps two transitions between the same pair of states, such as two labels
        // from s0 to s1.
        DirectedSparseMultigraph<State, Transition> graph = new DirectedSparseMultigraph<State, Transition>();
        // A null graph gives an empty view with no vertices.
        if (g != null) {
            for (State s : g.S) {
                graph.addVertex(s);
            }
            for (Transition t : g.T) {
                graph.addEdge(t, t.from, t.to);
            }
        }
        layout = new CircleLayout<State, Transition>(graph);
        layout.setSize(graphPanel.getSize());
        Map<State, Point2D> locationMap = view.getLocationMap();
        if (locationMap != null) {
            // Lookup is by State object, so only points keyed by these very states apply; the
            // other states keep their circle place.
            for (State s : graph.getVertices()) {
                if (locationMap.get(s) != null) {
                    layout.setLocation(s, locationMap.get(s));
                }
            }
        }
        viewer = new VisualizationViewer<State, Transition>(layout);
        // Vertices show State.toString, which is the name, and edges show Transition.toString,
        // which is the label.
        viewer.getRenderContext().setVertexLabelTransformer(new ToStringLabeller<State>());
        viewer.getRenderContext().setEdgeLabelTransformer(new ToStringLabeller<Transition>());
        gm = new DefaultModalGraphMouse();
        viewer.setGraphMouse(gm);
    }

    protected void finished() {
        graphPanel.removeAll();
        graphPanel.add(viewer, BorderLayout.CENTER);
        // Revalidating the outer panel lays out the new viewer once the old content has been
        // removed.
        outerPanel.revalidate();
        view.setVisualisationViewer(viewer);
        view.setDefaultGraphMouse(gm);
        view.setLayoutAutomaton(layout);
        // The layout's own points: JUNG moves them when a vertex is dragged.
        Map<State, Point2D> locationMap = new HashMap<State, Point2D>();
        for (State s : layout.getGraph().getVertices()) {
            locationMap.put(s, layout.transform(s));
        }
        view.setLocationMap(locationMap);
        // Cleared last, once the view holds everything above.
        view.clearStatusMessage();
        statusAnimationLabel.setEnabled(true);
    }
}
