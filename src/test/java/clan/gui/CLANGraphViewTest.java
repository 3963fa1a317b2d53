/*
 * Opens CLANGraphView windows and drives them as a user would. Private widgets are reached by
 * reflection, clicks run on the event thread, and file choosers are answered by a Swing timer.
 * Each step waits until the view's status message is empty, which marks the background workers as
 * done, and every window is disposed after each test. The checks cover the shown graph and its
 * points, image export, picking mode, closing, the start-up window, a save and reopen round trip,
 * rejected files, and both translations of a three-state shop graph.
 */
package clan.gui;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;

import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Drives CLANGraphView through its menu items, under a display (xvfb-run).
 */
public class CLANGraphViewTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void disposeWindows() {
        // Disposes every frame, including ones opened by main, so windows from one test never
        // reach the next.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    /** s0 -pay-> s1, s1 -deliver-> s2, s1 -cancel-> s0, initial s0. */
    static Graph shop() {
        Graph g = new Graph();
        State s0 = new State("s0"), s1 = new State("s1"), s2 = new State("s2");
        g.S.addAll(Arrays.asList(s0, s1, s2));
        g.T.add(new Transition(s0, s1, "pay"));
        g.T.add(new Transition(s1, s2, "deliver"));
        g.T.add(new Transition(s1, s0, "cancel"));
        g.s0 = s0;
        return g;
    }

    static Object field(CLANGraphView view, String name) throws Exception {
        Field field = CLANGraphView.class.getDeclaredField(name);
        // Lifts access checks so fields of any visibility can be read.
        field.setAccessible(true);
        return field.get(view);
    }

    /**
     * Clicks on the event thread, as a user does: a chooser shown from another thread can be
     * answered before its modal loop starts, and then never returns.
     */
    static void click(CLANGraphView view, String button) throws Exception {
        final AbstractButton item = (AbstractButton) field(view, button);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
    }

    /** Clicks the menu item and answers the chooser it opens with the file. */
    static void choose(final CLANGraphView view, String item, final File file) throws Exception {
        // Polls every 50 ms on the event thread, which keeps handling events while the chooser's
        // modal loop runs.
        final Timer timer = new Timer(50, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (view.fc.isShowing()) {
                    // Stops first so the chooser is answered only once.
                    timer.stop();
                    view.fc.setSelectedFile(file);
                    view.fc.approveSelection();
                }
            }
        });
        // Started before the click, since click waits until doClick returns, and for a modal
        // chooser that happens only after the timer has approved it.
        timer.start();
        click(view, item);
    }

    /** Waits until the workers that the view started have cleared the status message. */
    static void settle(CLANGraphView view) throws Exception {
        // Polls every 20 ms for up to 10 seconds and fails the test if the text is still not
        // empty.
        long deadline = System.currentTimeMillis() + 10000;
        while (!((JLabel) field(view, "jLabelStatusMessage")).getText().isEmpty()) {
            assertTrue("workers did not finish", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    static CLANGraphView show(Graph g) throws Exception {
        CLANGraphView view = new CLANGraphView();
        view.setVisible(true);
        view.setGraph(g);
        settle(view);
        return view;
    }

    static String read(File file) throws Exception {
        // The \A delimiter matches only at the start of input, so next returns the whole file as
        // one token.
        return new Scanner(file, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void setGraphShowsEveryStateAtAPoint() throws Exception {
        CLANGraphView view = show(shop());
        // shop has three transitions, so the viewer has three edges.
        assertEquals(3, view.vvAutomaton.getGraphLayout().getGraph().getEdgeCount());
        Map<State, Point2D> map = view.getCurrentMap();
        assertEquals(3, map.size());
        // Each state's point in the map is the layout's own point for it.
        for (State s : view.g.S) {
            assertEquals(view.getLayoutAutomaton().transform(s), map.get(s));
        }
        // With no graph the view is redrawn empty.
        view.setGraph();
        settle(view);
        assertEquals(0, view.vvAutomaton.getGraphLayout().getGraph().getVertexCount());
    }

    @Test
    public void exportWritesThePictureOfTheViewer() throws Exception {
        CLANGraphView view = show(shop());
        File png = dir.newFile("x.png"), bmp = new File(dir.getRoot(), "x.bmp");
        choose(view, "jMenuItemExport", png);
        assertEquals(view.vvAutomaton.getWidth(), ImageIO.read(png).getWidth());
        assertEquals(view.vvAutomaton.getHeight(), ImageIO.read(png).getHeight());
        // Export to a .bmp name must leave no file behind.
        choose(view, "jMenuItemExport", bmp);
        assertFalse(bmp.exists());
    }

    @Test
    public void pickTogglesBetweenPickingAndTransforming() throws Exception {
        CLANGraphView view = show(shop());
        JComboBox mode = view.gm.getModeComboBox();
        // Each click flips the mode: first to picking, then back to transforming.
        click(view, "jToggleButtonPick");
        assertEquals(ModalGraphMouse.Mode.PICKING, mode.getSelectedItem());
        click(view, "jToggleButtonPick");
        assertEquals(ModalGraphMouse.Mode.TRANSFORMING, mode.getSelectedItem());
    }

    @Test
    public void closeDisposesTheWindow() throws Exception {
        CLANGraphView view = new CLANGraphView();
        view.setVisible(true);
        click(view, "jMenuItemClose");
        assertFalse(view.isDisplayable());
    }

    @Test
    public void mainOpensAWindowWithExportGreyed() throws Exception {
        CLANGraphView.main(new String[0]);
        long deadline = System.currentTimeMillis() + 10000;
        CLANGraphView view = null;
        // Frames are polled every 20 ms until one is showing, for up to 10 seconds.
        while (view == null) {
            assertTrue("no window", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) {
                    view = (CLANGraphView) frame;
                }
            }
        }
        // Without a graph, export is disabled.
        assertFalse(((AbstractButton) field(view, "jMenuItemExport")).isEnabled());
    }

    @Test
    public void saveThenOpenGivesBackTheGraphAndItsPoints() throws Exception {
        CLANGraphView view = show(shop());
        // Copied into a list so states can be matched by position after reopening, as the reopened
        // graph holds new State objects.
        List<State> saved = new ArrayList<State>(view.g.S);
        // Where PickingGraphMousePlugin puts a dragged vertex.
        view.getLayoutAutomaton().setLocation(saved.get(2), new Point2D.Double(50, 60));
        File file = new File(dir.getRoot(), "shop.xml");
        choose(view, "jMenuItemSave", file);
        settle(view);

        // A second view, so the reopened graph comes only from the file.
        CLANGraphView opened = new CLANGraphView();
        opened.setVisible(true);
        choose(opened, "jMenuItemOpenGraph", file);
        settle(opened);
        assertEquals(file.getPath(), opened.graphPath);
        assertEquals("s0", opened.g.s0.name);
        // State order survives the round trip, because the writer follows set order and the reader
        // follows document order.
        assertEquals("[s0, s1, s2]", opened.g.S.toString());
        List<String> transitions = new ArrayList<String>();
        for (Transition t : opened.g.T) {
            transitions.add(t.from + " -" + t + "-> " + t.to);
        }
        assertEquals("[s0 -pay-> s1, s1 -deliver-> s2, s1 -cancel-> s0]", transitions.toString());
        List<State> restored = new ArrayList<State>(opened.g.S);
        // The dragged third state comes back at 50, 60, and every other state comes back at the
        // point it was saved with.
        assertEquals(new Point2D.Double(50, 60), opened.getCurrentMap().get(restored.get(2)));
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(view.getCurrentMap().get(saved.get(i)), opened.getCurrentMap().get(restored.get(i)));
        }
    }

    @Test
    public void openOnAFileThatIsNoGraphKeepsTheShownGraph() throws Exception {
        CLANGraphView view = show(shop());
        Graph shown = view.g;
        Object viewer = view.vvAutomaton;
        // The inputs are an empty file, text that is not XML, and XML whose root is a state
        // element instead of graph.
        for (String text : new String[] {"", "hello", "<state name=\"s0\"/>"}) {
            File file = dir.newFile();
            FileWriter out = new FileWriter(file);
            out.write(text);
            out.close();
            choose(view, "jMenuItemOpenGraph", file);
            settle(view);
            // Both the graph and the viewer must be the very same objects as before.
            assertSame(shown, view.g);
            assertSame(viewer, view.vvAutomaton);
        }
    }

    @Test
    public void exportToLarvaWritesTheScript() throws Exception {
        File file = new File(dir.getRoot(), "shop.lrv");
        choose(show(shop()), "jMenuItemExportToLarva", file);
        // Each \\\\ in the Java source stands for two backslashes in the text, so every transition
        // line ends in its label, two backslashes and a closing bracket. NORMAL lists s1 and s2
        // because s0 is STARTING.
        assertEquals("GLOBAL {\n  EVENTS {\n"
                + "    pay() = {*.pay()}\n    deliver() = {*.deliver()}\n    cancel() = {*.cancel()}\n"
                + "  }\n  PROPERTY contract {\n    STATES {\n"
                + "      NORMAL { s1 s2 }\n      STARTING { s0 }\n    }\n    TRANSITIONS {\n"
                + "      s0 -> s1 [pay\\\\]\n      s1 -> s2 [deliver\\\\]\n      s1 -> s0 [cancel\\\\]\n"
                + "    }\n  }\n}\n", read(file));
    }

    @Test
    public void exportToNuSMVWritesTheModel() throws Exception {
        File file = new File(dir.getRoot(), "shop.smv");
        choose(show(shop()), "jMenuItemExportToNuSMV", file);
        // Labels and states appear in insertion order, and the last case, TRUE : state, keeps the
        // state when no transition matches.
        assertEquals("MODULE main\nIVAR\n  action : {pay, deliver, cancel};\n"
                + "VAR\n  state : {s0, s1, s2};\nASSIGN\n  init(state) := s0;\n"
                + "  next(state) := case\n"
                + "    state = s0 & action = pay : s1;\n"
                + "    state = s1 & action = deliver : s2;\n"
                + "    state = s1 & action = cancel : s0;\n"
                + "    TRUE : state;\n  esac;\n", read(file));
    }
}
