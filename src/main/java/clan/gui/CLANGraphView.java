/*
 * Shows an automaton graph in a Swing window and lets the user open or save it, export the current
 * view as an image, or translate the graph into Larva or NuSMV text. Opening, visualizing and
 * saving are each started as a SwingWorker that receives this frame, the graph panels and the
 * busy-icon label. The viewer, graph mouse, layout and location map live in fields that are filled
 * only through the public setters. The save, image export, Pick toggle and getCurrentMap paths
 * read those fields, so the matching setters must have been called before those actions are used.
 */
package clan.gui;

import clan.graph.Graph;
import clan.graph.State;
import clan.graph.Transition;
import clan.gui.workers.CLANWorkerGraphPersist;
import clan.gui.workers.CLANWorkerGraphRestore;
import clan.gui.workers.CLANWorkerGraphVisualizer;
import clan.gui.workers.SwingWorker;
import clan.translators.CLToLarvaTranslator;
import clan.translators.CLToNuSMVTranslator;
import clan.translators.Translator;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class CLANGraphView extends javax.swing.JFrame {

    /**
     * Stays null until the user picks a file in Open or in the first Save; after that, Save writes
     * to this path without showing a dialog.
     */
    String graphPath = null;
    /**
     * A single chooser serves the open, save and every export dialog, so each dialog starts from
     * the file and directory chosen in the previous one.
     */
    final JFileChooser fc = new JFileChooser();
    /**
     * Per-state positions, set through setLocationMap; the save worker receives this map and
     * getCurrentMap reads from it.
     */
    protected Map<State, Point2D> locationMap;
    //Grafo Suporte
    Graph g;
    //Grafo XML Carregado
    clan.xml.Graph xmlG;
    /**
     * Set only by setVisualisationViewer; the image export reads its size and paints it, so it is
     * null until a viewer has been handed in.
     */
    VisualizationViewer vvAutomaton;
    Layout<State, Transition> layoutAutomaton;
    /**
     * Set by setDefaultGraphMouse; the Pick toggle switches its mode and assumes it is non-null.
     */
    protected DefaultModalGraphMouse gm;

    /** Creates new form CLANGraphView */
    public CLANGraphView() {
        // Builds the widgets only; the graph, viewer and mouse fields stay null until setGraph,
        // openGraph or the setters fill them.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanelOutherGraph = new javax.swing.JPanel();
        jPanelGraphView = new javax.swing.JPanel();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        jLabelStatusMessage = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        jToggleButtonPick = new javax.swing.JToggleButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemOpenGraph = new javax.swing.JMenuItem();
        jMenuItemSave = new javax.swing.JMenuItem();
        jMenuItemSaveAs = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItemExport = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItemClose = new javax.swing.JMenuItem();
        jMenuItemExportToLarva = new javax.swing.JMenuItem();
        jMenuItemExportToNuSMV = new javax.swing.JMenuItem();

        // Closing the window disposes only this frame, the same as the Close menu item, instead of
        // exiting the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("CLAN - Graph VIew");

        jPanelOutherGraph.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jPanelGraphView.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout jPanelOutherGraphLayout = new javax.swing.GroupLayout(jPanelOutherGraph);
        jPanelOutherGraph.setLayout(jPanelOutherGraphLayout);
        // The graph panel has a maximum size of Short.MAX_VALUE, so it takes up whatever room the
        // frame gains when resized.
        jPanelOutherGraphLayout.setHorizontalGroup(
            jPanelOutherGraphLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGraphView, javax.swing.GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE)
        );
        jPanelOutherGraphLayout.setVerticalGroup(
            jPanelOutherGraphLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelGraphView, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)
        );

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // The idle icon is loaded from the classpath; getResource returns null if the image is
        // missing, and ImageIcon then fails during construction.
        statusAnimationLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/clan/gui/busyicons/idle-icon.png"))); // NOI18N

        javax.swing.GroupLayout statusPanelLayout = new javax.swing.GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, javax.swing.GroupLayout.DEFAULT_SIZE, 648, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelStatusMessage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 462, Short.MAX_VALUE)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, 2, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelStatusMessage)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        // The toggle starts unselected, which matches the TRANSFORMING branch of its handler.
        jToggleButtonPick.setText("Pick");
        jToggleButtonPick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonPickActionPerformed(evt);
            }
        });

        jMenuFile.setText("File");

        jMenuItemOpenGraph.setText("Open Graph");
        jMenuItemOpenGraph.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenGraphActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenGraph);

        jMenuItemSave.setText("Save");
        jMenuItemSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSave);

        jMenuFile.add(jSeparator1);

        jMenuItemExport.setText("Export");
        // Export stays disabled until setVisualisationViewer supplies a viewer, because the
        // handler paints vvAutomaton.
        jMenuItemExport.setEnabled(false);
        jMenuItemExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExport);

        jMenuItemExportToLarva.setText("Export to Larva");
        jMenuItemExportToLarva.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportToLarvaActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExportToLarva);

        jMenuItemExportToNuSMV.setText("Export to NuSMV");
        jMenuItemExportToNuSMV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportToNuSMVActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExportToNuSMV);

        jMenuFile.add(jSeparator2);

        jMenuItemClose.setText("Close");
        jMenuItemClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemClose);

        jMenuBar1.add(jMenuFile);

        setJMenuBar(jMenuBar1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(statusPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(587, Short.MAX_VALUE)
                .addComponent(jToggleButtonPick)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelOutherGraph, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanelOutherGraph, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToggleButtonPick)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cancelling the dialog returns before the status text changes and leaves graphPath unset, so
     * the next Save asks again.
     */
    private void jMenuItemSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemSaveActionPerformed

        //If there's no graph defined , ask for a file
        if(graphPath == null){
            int returnVal = fc.showSaveDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            graphPath = fc.getSelectedFile().getPath();
        }
        this.setStatusMessage("Saving Graph...");

        // When both graphs are set, the support graph g is used; a save worker is started only
        // when g is non-null.
        if(g != null){
            SwingWorker w = new CLANWorkerGraphPersist(g,this,locationMap,graphPath,statusAnimationLabel);
            w.start();
        }else if(xmlG != null){//grafo is a XML graph
            
        }
    }//GEN-LAST:event_jMenuItemSaveActionPerformed

    private void jMenuItemOpenGraphActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemOpenGraphActionPerformed
        openGraph();
    }//GEN-LAST:event_jMenuItemOpenGraphActionPerformed

    /**
     * Renders the viewer into an RGB image at its current on-screen size and writes it in the
     * format that matches the chosen file's extension.
     */
    private void jMenuItemExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportActionPerformed
        int returnVal = fc.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        //Paint the image of the Graph
        int width = vvAutomaton.getWidth();
        int height = vvAutomaton.getHeight();

        // BufferedImage needs a positive width and height; a viewer that has not been laid out yet
        // has size 0, and that throws IllegalArgumentException here, outside the try block.
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = bi.createGraphics();
        // Painting goes to the off-screen graphics instead of the screen, and the graphics object
        // is disposed before the file is written.
        vvAutomaton.paint(graphics);
        graphics.dispose();

        //Write to disk
        String filename = fc.getSelectedFile().getPath();
        try {
            // The extension test is case-sensitive and covers only three endings. For example,
            // "graph.png" writes a PNG, while "graph.PNG" or "graph.bmp" writes nothing and
            // reports no error.
            if(filename.endsWith(".jpg"))
                ImageIO.write(bi, "jpeg", fc.getSelectedFile());
            else if(filename.endsWith(".png"))
                ImageIO.write(bi, "png", fc.getSelectedFile());
            else if(filename.endsWith(".gif"))
                ImageIO.write(bi, "gif", fc.getSelectedFile());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }//GEN-LAST:event_jMenuItemExportActionPerformed

    /**
     * Translates the support graph g, not the XML graph, and writes the whole result to the chosen
     * file, replacing any existing content.
     */
    private void jMenuItemExportToLarvaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportToLarvaActionPerformed
        int returnVal = fc.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        //Write to disk
        String filename = fc.getSelectedFile().getPath();
        CLToLarvaTranslator translator = new CLToLarvaTranslator();
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            // The inner finally closes the writer even when doTranslate or write throws. Only
            // IOException is caught and printed; any other exception from the translator escapes
            // the handler.
            try {
                out.write(translator.doTranslate(g));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("Could not save Graph:"+e.getMessage());
        }
    }//GEN-LAST:event_jMenuItemExportToLarvaActionPerformed

    /**
     * Same flow as the Larva export, but it goes through the Translator type, so any translator
     * with doTranslate(Graph) could be used here.
     */
    private void jMenuItemExportToNuSMVActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExportToNuSMVActionPerformed
        int returnVal = fc.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        //Write to disk
        String filename = fc.getSelectedFile().getPath();
        Translator translator = new CLToNuSMVTranslator();
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(filename));
            try {
                out.write(translator.doTranslate(g));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            System.out.println("Could not save Graph:"+e.getMessage());
        }
    }//GEN-LAST:event_jMenuItemExportToNuSMVActionPerformed

    /**
     * Selected means PICKING (vertices can be selected and dragged), unselected means TRANSFORMING
     * (the view pans and zooms); gm must already be set or this throws NullPointerException.
     */
    private void jToggleButtonPickActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonPickActionPerformed

        if (jToggleButtonPick.isSelected()) {
            gm.setMode(ModalGraphMouse.Mode.PICKING);
        } else {
            gm.setMode(ModalGraphMouse.Mode.TRANSFORMING);
        }
}//GEN-LAST:event_jToggleButtonPickActionPerformed

    private void jMenuItemCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseActionPerformed
        dispose();
    }//GEN-LAST:event_jMenuItemCloseActionPerformed

    /**
     * Clears the support graph, then starts the visualizer worker with a null graph.
     */
    public void setGraph() {
        setStatusMessage("Creating Graph...");

        g = null;
        //Geração da Visualização do GRAFO
        SwingWorker w = new CLANWorkerGraphVisualizer(g,jPanelGraphView,jPanelOutherGraph,this,statusAnimationLabel);
        w.start();
    }
    
    /**
     * Stores the graph before starting the worker, so save and export use this graph while the
     * view is still being built in the background.
     */
    public void setGraph(Graph g) {
        setStatusMessage("Creating Graph...");
        
        this.g = g;
        //Geração da Visualização do GRAFO
        SwingWorker w = new CLANWorkerGraphVisualizer(g,jPanelGraphView,jPanelOutherGraph,this,statusAnimationLabel);
        w.start();
}
    
    /**
     * Only records the XML graph; it starts no worker and leaves the displayed view and g
     * unchanged.
     */
    public void setGraph(clan.xml.Graph g){
        xmlG = g;
    }

    /**
     * Replaces the status-bar text; clearStatusMessage sets it to the empty string.
     */
    public void setStatusMessage(String status) {
        jLabelStatusMessage.setText(status);
    }

    public void clearStatusMessage() {
        jLabelStatusMessage.setText("");
    }

    public Map<State,Point2D> getLocationMap(){
        return this.locationMap;
    }

    public void setLocationMap(Map<State,Point2D> locationMap){
        this.locationMap = locationMap;
    }


    /**
     * The path is recorded before the restore worker starts, so a later Save writes back to the
     * file that was opened.
     */
    public void openGraph(){
        int returnVal = fc.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        graphPath = fc.getSelectedFile().getPath();
        this.setStatusMessage("Loading Graph...");
        SwingWorker w = new CLANWorkerGraphRestore(jPanelGraphView,jPanelOutherGraph,
                this,graphPath,statusAnimationLabel);
        w.start();
    }

    /**
     * Enabling Export here is the only place the menu item is switched on, which ties the image
     * export to having a viewer.
     */
    public void setVisualisationViewer(VisualizationViewer viewer){
        vvAutomaton = viewer;
        jMenuItemExport.setEnabled(true);
    }

    public void setDefaultGraphMouse(DefaultModalGraphMouse gm){
        this.gm = gm;
    }

    /**
     * Takes a raw Layout, so no check is made that it is keyed by State and Transition.
     */
    public void setLayoutAutomaton(Layout layout){
        this.layoutAutomaton = layout;
    }

    public Layout getLayoutAutomaton(){
        return this.layoutAutomaton;
    }

    /**
     * Builds a new map with one entry for each state in g.S, valued by its position in
     * locationMap. For example, with S = {s0, s1} and a location known only for s0, the result is
     * {s0=p0, s1=null}. Entries in locationMap for states not in S are dropped. Both g and
     * locationMap must be non-null.
     */
    public Map<State,Point2D> getCurrentMap(){
        Map<State,Point2D> map = new HashMap<State, Point2D>();
        for(State s : g.S){
            map.put(s, this.locationMap.get(s));
        }
        // The returned HashMap is separate from locationMap, so adding or removing entries does
        // not affect it, although the Point2D values are the same objects.
        return map;
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // The frame is created and shown on the event dispatch thread, where Swing components are
        // meant to be built.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new CLANGraphView().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelStatusMessage;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenuItem jMenuItemClose;
    private javax.swing.JMenuItem jMenuItemExport;
    private javax.swing.JMenuItem jMenuItemOpenGraph;
    private javax.swing.JMenuItem jMenuItemSave;
    private javax.swing.JMenuItem jMenuItemSaveAs;
    private javax.swing.JPanel jPanelGraphView;
    private javax.swing.JPanel jPanelOutherGraph;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JToggleButton jToggleButtonPick;
    private javax.swing.JProgressBar progressBar;
    /**
     * Passed to every worker that save, open and setGraph start, together with this frame; at
     * startup it shows the idle icon.
     */
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JMenuItem jMenuItemExportToLarva;
    private javax.swing.JMenuItem jMenuItemExportToNuSMV;
    // End of variables declaration//GEN-END:variables

}
