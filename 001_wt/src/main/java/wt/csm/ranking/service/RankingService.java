package wt.csm.ranking.service;

import wt.method.RemoteInterface;

/**
 * The ranking service of classification; RankingHelper.service hands it out.
 */
@RemoteInterface
public interface RankingService
{
}
