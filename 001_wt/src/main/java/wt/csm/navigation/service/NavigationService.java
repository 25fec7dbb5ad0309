package wt.csm.navigation.service;

import java.rmi.RemoteException;
import java.util.Vector;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.navigation.litenavigation.AbstractNavStructView;
import wt.csm.navigation.litenavigation.AbstractNodeNodeView;
import wt.csm.navigation.litenavigation.IndependentNodeNodeView;
import wt.csm.navigation.litenavigation.NavStructListView;
import wt.util.WTException;

/**
 * The classification navigation service as the navigation admin client calls it: navigation
 * structures and the trees of their nodes.
 */
public interface NavigationService {

	/** Keeps the structure, giving it an identifier. */
	AbstractNavStructView createNavigationStructure(AbstractNavStructView structure) throws WTException, RemoteException;

	/** Keeps the node in the structure, giving it an identifier. */
	AbstractNodeNodeView createNavigationNode(NavStructListView structure, AbstractNodeNodeView node) throws WTException, RemoteException;

	AbstractNavStructView getNavigationStructureDefaultView(NavStructListView structure) throws WTException, RemoteException;

	AbstractNodeNodeView[] getNavigationStructureRootNodes(NavStructListView structure) throws WTException, RemoteException;

	AbstractNodeNodeView[] getNavigationNodeChildren(AbstractNodeNodeView node) throws WTException, RemoteException;

	AbstractNodeNodeView updateNavigationNode(IndependentNodeNodeView node) throws WTException, RemoteException;

	AbstractNodeNodeView copyNavigationNode(IndependentNodeNodeView node, IndependentNodeNodeView parent) throws WTException, RemoteException;

	void deleteNavigationNode(IndependentNodeNodeView node) throws WTException, RemoteException;

	Vector findNavigationNodes(NavStructListView structure, String name, String number, AbstractNodeNodeView under)
			throws CSMClassificationNavigationException, WTException, RemoteException;
}
