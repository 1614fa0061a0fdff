/*
 * Fetches server metadata by running the client agent with an auto-closing dialog, writing the
 * output to fixed files under the preference work directory, then parsing those files with
 * TelleViaClientUtil.
 */
package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.datamodel.TelleViaFeatureTypeInfo;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

public class TelleViaViewerService {

	public TelleViaClientAgent agent = new TelleViaClientAgent();
	
	/**
	 * 接続するサーバーのfeatureTypeを取得する
	 */
	public boolean getFeatureTypes(
			TelleViaViewerPreference pref, 
			TelleViaServer server) {

		boolean rc = false;
		
		String outFile = pref.getWorkDir() + "/ShowFeatureTypes.txt";

		// Cleared before the call, so a failed run or parse leaves the server marked invalid;
		// afterwards it holds the parse result.
		server.setFeatureTypeValid(false);
		
		if(agent.doShowFeatureTypes(pref, server, 
				outFile, TelleViaClientAgent.MODE_DIALOG_AUTOCLOSE)){
			
			rc = TelleViaClientUtil.retriveFeatureTypes(outFile, server);
		}
		server.setFeatureTypeValid(rc);
		
		return rc;
	}
	
	public boolean getFeatureTypeInfo(
			TelleViaViewerPreference pref, 
			TelleViaFeatureTypeInfo featureTypeInfo,
			boolean blSchema,
			boolean blCount) {
		
		// Stays false when neither blSchema nor blCount is set. A failed schema step returns at
		// once, so the count step is skipped.
		boolean rc = false;

		String schemaOutFile = pref.getWorkDir() + "/DescribeFeatureType.xml";
		
		String countOutFile = pref.getWorkDir() + "/CountFeatureType.xml";

		if(blSchema){
			if(agent.doDescribeFeatureType(pref, featureTypeInfo.getServer(), 
							featureTypeInfo, schemaOutFile, TelleViaClientAgent.MODE_DIALOG_AUTOCLOSE)){
				rc = TelleViaClientUtil.retriveFeatureTypeSchema(featureTypeInfo, schemaOutFile);
			}
			if(!rc){
				return rc;
			}
		}
		
		if(blCount){
			rc = false;
			if(agent.doCountFeatureType(pref, featureTypeInfo.getServer(), 
					featureTypeInfo, countOutFile, TelleViaClientAgent.MODE_DIALOG_AUTOCLOSE)){
				rc = TelleViaClientUtil.retriveFeatureTypeCount(featureTypeInfo, countOutFile);			
			}
			if(!rc){
				return rc;
			}
		}
		
		return rc;
	}
}
