package clan.xml;

/**
 * A graph loaded from XML; CLANGraphView only records it.
 */
public class Graph {
}
