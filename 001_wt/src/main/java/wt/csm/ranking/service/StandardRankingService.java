package wt.csm.ranking.service;

import wt.services.StandardManager;

/**
 * Standard implementation of the RankingService.
 */
public class StandardRankingService extends StandardManager implements RankingService
{
	static final long serialVersionUID = 1;
}
