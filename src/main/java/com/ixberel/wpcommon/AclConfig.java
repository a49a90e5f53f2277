/*
 * Holds one static ACList per feature, loads every list from a file under PathConfig.baseDir, and
 * combines their results for one client address into a bit mask. The lists are static, so every
 * AclConfig object, including the one getInstance creates on demand, shares them. loadAcls must
 * run after baseDir is set; until it runs, each list is empty and getAccessMask sees only the
 * default GRANT.
 */
package com.ixberel.wpcommon;

public class AclConfig extends AccessBits {
	static public ACList loginAcl = new ACList();

	static public ACList dsvAcl = new ACList();

	static public ACList dssAcl = new ACList();

	static public ACList dscAcl = new ACList();

	static public ACList pushRecvAcl = new ACList();

	static public ACList pushSendAcl = new ACList();

	static public ACList audioSendAcl = new ACList();

	static public ACList videoSendAcl = new ACList();

	static public ACList webtourSendAcl = new ACList();

	static public ACList pptSendAcl = new ACList();

	static public ACList whiteboardSendAcl = new ACList();

	static public ACList uploadAcl = new ACList();

	static public ACList graphAcl = new ACList();

	static AclConfig instance = null;

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static AclConfig getInstance() {
		if (instance == null)
			instance = new AclConfig();
		return instance;
	}

	/**
	 * Points each list at its own file and reloads it, which replaces its earlier rules. If a file
	 * is missing, that list is left empty and grants access.
	 */
	public void loadAcls() {
		loginAcl.setPath(PathConfig.baseDir + "/aclLogin.txt");
		loginAcl.load();

		dsvAcl.setPath(PathConfig.baseDir + "/aclDSV.txt");
		dsvAcl.load();

		dssAcl.setPath(PathConfig.baseDir + "/aclDSS.txt");
		dssAcl.load();

		dscAcl.setPath(PathConfig.baseDir + "/aclDSC.txt");
		dscAcl.load();

		pushRecvAcl.setPath(PathConfig.baseDir + "/aclPushR.txt");
		pushRecvAcl.load();

		pushSendAcl.setPath(PathConfig.baseDir + "/aclPushS.txt");
		pushSendAcl.load();

		audioSendAcl.setPath(PathConfig.baseDir + "/aclAudioS.txt");
		audioSendAcl.load();

		videoSendAcl.setPath(PathConfig.baseDir + "/aclVideoS.txt");
		videoSendAcl.load();

		webtourSendAcl.setPath(PathConfig.baseDir + "/aclWebtourS.txt");
		webtourSendAcl.load();

		pptSendAcl.setPath(PathConfig.baseDir + "/aclPPTS.txt");
		pptSendAcl.load();

		whiteboardSendAcl.setPath(PathConfig.baseDir + "/aclWhiteboardS.txt");
		whiteboardSendAcl.load();

		uploadAcl.setPath(PathConfig.baseDir + "/aclUpload.txt");
		uploadAcl.load();

		graphAcl.setPath(PathConfig.baseDir + "/aclGraph.txt");
		graphAcl.load();
	}

	// Each ACL contributes one bit, set when it grants access to the given ip/hostname.
	public int getAccessMask(String ip, String hostname) {
		// The bit order lines up with AccessBits: actionForBit0 reads 0x01, which here is
		// loginAcl. Example: if only loginAcl and graphAcl grant access, the result is 0x01 |
		// 0x1000 = 0x1001.
		return ((loginAcl.getAction(ip, hostname) == GRANT) ? 0x01
		    : 0x00)
		    | ((dsvAcl.getAction(ip, hostname) == GRANT) ? 0x02
		        : 0x00)
		    | ((dssAcl.getAction(ip, hostname) == GRANT) ? 0x04
		        : 0x00)
		    | ((dscAcl.getAction(ip, hostname) == GRANT) ? 0x08
		        : 0x00)
		    | ((pushRecvAcl.getAction(ip, hostname) == GRANT) ? 0x10
		        : 0x00)
		    | ((pushSendAcl.getAction(ip, hostname) == GRANT) ? 0x20
		        : 0x00)
		    | ((audioSendAcl.getAction(ip, hostname) == GRANT) ? 0x40
		        : 0x00)
		    | ((videoSendAcl.getAction(ip, hostname) == GRANT) ? 0x80
		        : 0x00)
		    | ((webtourSendAcl.getAction(ip, hostname) == GRANT) ? 0x100
		        : 0x00)
		    | ((pptSendAcl.getAction(ip, hostname) == GRANT) ? 0x200
		        : 0x00)
		    | ((whiteboardSendAcl.getAction(ip, hostname) == GRANT) ? 0x400
		        : 0x00)
		    | ((uploadAcl.getAction(ip, hostname) == GRANT) ? 0x800
		        : 0x00)
		    | ((graphAcl.getAction(ip, hostname) == GRANT) ? 0x1000
		        : 0x00);
	}

}
