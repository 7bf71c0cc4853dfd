package unnamed;

/**
 * Identifies the collector that aborted a flow (AbortFlowException.owner).
 */
public class FlowOwner {
}
