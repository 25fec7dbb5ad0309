/*
 * Holds the shared RankingService, obtained from ServiceFactory, and externalizes only a version
 * marker, because it has no instance state. writeExternal writes EXTERNALIZATION_VERSION_UID.
 * readExternal reads one long and passes it to readVersion. readVersion accepts the current UID.
 * It also accepts OLD_FORMAT_VERSION_UID as an old format, asking for a rewrite when the input is
 * a PDSObjectInput. Any other value raises InvalidClassException.
 */
package wt.csm.ranking.service;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.services.ServiceFactory;

public class RankingHelper implements Externalizable
{
	private static final String RESOURCE = "wt.csm.ranking.service.serviceResource" ;	
	private static final String CLASSNAME = RankingHelper.class.getName() ;
	/**
	 * Resolved once when the class is initialized, so ServiceFactory must be able to supply a
	 * RankingService the first time this class is touched.
	 */
	public static final RankingService service=( RankingService )ServiceFactory.getService (RankingService.class) ;

	static final long serialVersionUID = 1;
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	protected static final long OLD_FORMAT_VERSION_UID = 3255044365388297607L;

	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);

	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {

		// No fields follow the version long, so this single read consumes the whole stream
		// payload.
		long versionUID = input.readLong();

		readVersion(this, input, versionUID, false, false);

	}

	protected boolean readVersion(RankingHelper thisExampleHelper, ObjectInput input, long versionUID, boolean _constructorCalled, boolean _blindLoad) throws IOException, ClassNotFoundException {

		if (versionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion957977401221134810L(input, versionUID, _blindLoad);
		} else {
			boolean _containsOldFormat = readOldVersion(input, versionUID, _constructorCalled, _blindLoad);
			// Only blob reads through PDSObjectInput ask for a rewrite, so a stored old-format
			// blob gets saved again in the current format.
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			return _containsOldFormat;
		}
	}

	private boolean readOldVersion(ObjectInput input, long versionUID, boolean _constructorCalled, boolean _blindLoad) throws IOException, ClassNotFoundException {
		if (versionUID == OLD_FORMAT_VERSION_UID) {

			// The old format carries no fields either, so there is nothing further to read.
			return true;
		} else
			throw new InvalidClassException(CLASSNAME, "Local class not compatible: " + "stream classdesc externalizationVersionUID=" + versionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	private boolean readVersion957977401221134810L(ObjectInput input, long versionUID, boolean _blindLoad) throws IOException, ClassNotFoundException {

		return true;
	}
}
