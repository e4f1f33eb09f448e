package net.syralia.dp.apisrvint;

import java.util.List;

/**
 * This interface provides methods for persisting sensor networks.
 * It uses a Gateway object for retrieval identification.
 * The Gateway interface need not be implemented, it is only used
 * for convenience.  A gateway is typically a device which hosts 
 * a sensor network.
 * 
 * This also provides the factory for the NetworkNode type
 * that this class is persisting.
 */
public interface GatewayPersistencyManager { 
	
    /**
     * Name under which an implementation of this interface is looked up.
     */
    public static final String NAME="GatewayPersistencyManager";
	
	/* Various ways to add gateway to the backend representation */
	public boolean addGateway(Gateway gateway);
	
	/**
	 * Replaces the stored oldgateway with newgateway.
	 */
	public boolean updateGateway(Gateway oldgateway, Gateway newgateway);
	
	public boolean updateGateway(Gateway gateway);
	
	/* Various ways to delete gateway to the backend representation */
	public boolean deleteGateway(Gateway gateway);
	
	/**
	 * The device IDs are passed as one String; this interface does not define how they are
	 * separated.
	 */
	public boolean deleteGateways(String decivesIDs);

	/* for storing entire network */
	public boolean storeNetwork(Gateway gateway, List<? extends NetworkNode> nodes);
	
	/**
	 * The extra info string is passed to the implementation; this interface gives it no fixed
	 * meaning.
	 */
	public boolean storeNetwork(Gateway gateway, List<? extends NetworkNode> nodes, String info);
	
	/* for retrieving entire network */
	public List<? extends NetworkNode> retrieveNetwork(Gateway gateway, boolean subnode);
	
	public List<? extends NetworkNode> retrieveNetwork(Gateway gateway, String info);
	
	/* for storing and retrieving a single node */
	public boolean storeNode(Gateway gateway, NetworkNode node);
	
	public boolean storeNode(Gateway gateway, NetworkNode node, String info);

	/**
	 * The node argument identifies which stored node to return.
	 */
	public NetworkNode retrieveNode(Gateway gateway, NetworkNode node);
	
	public NetworkNode retrieveNode(Gateway gateway, NetworkNode node, String info);
	
	public boolean removeNodes(Gateway gateway, List<? extends NetworkNode> nodes);
	
	/* Properties accessing functions */
	public NetworkNodeFactory getNetworkNodeFactory();

}
