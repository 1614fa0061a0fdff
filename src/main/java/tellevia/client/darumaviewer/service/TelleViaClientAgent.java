/*
 * Runs the external client tool scripts as child processes and reports success by exit code. Each
 * public do method deletes any old output file, then builds an argument list: the script path from
 * the preference's tool directory, an optional -debug, -host with the server host, and its own
 * options. run then picks by mode between waiting on the calling thread and handing the work to a
 * ThreadDialog through the inner runner, which echoes the tool's output into the dialog console.
 * Both paths share waitProcess, which polls the output streams and the exit status every 200 ms.
 */
package tellevia.client.darumaviewer.service;

import tellevia.client.darumaviewer.Messages;
import tellevia.client.darumaviewer.datamodel.TelleViaFeatureType;
import tellevia.client.darumaviewer.datamodel.TelleViaServer;
import tellevia.client.darumaviewer.dialogs.ThreadDialog;
import tellevia.client.darumaviewer.dialogs.ThreadDialogRunnable;
import tellevia.client.darumaviewer.prefs.TelleViaViewerPreference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

public class TelleViaClientAgent {
	
	
	/**
	 * OSを判断し、起動するコマンドの拡張子(.cmdなど)を設定する
	 */
	static public boolean osWindows 
		= (System.getProperty("os.name").startsWith("Windows") ? true : false );
	/**
	 * Declared after osWindows and before the command names because static fields are initialised
	 * in textual order and each command name appends this value.
	 */
	static public String CMD_EXT 
		= (osWindows) ? ".cmd" : "";
	
	// ＤａＲｕＭａクライアント起動コマンド
	static public String CMD_DARUMACLIENT 
		= "TelleViaClient" + CMD_EXT;
	
	// ＤａＲｕＭａクライアント起動コマンド　サブコマンド名
	static public String CMD_SHOWFEATURETYPES
		= "ShowFeatureTypes" + CMD_EXT;
	static public String CMD_COUNTFEATURETYPE
		= "CountFeatureType" + CMD_EXT;
	static public String CMD_DESCRIBEFEATURETYPE
		= "DescribeFeatureType" + CMD_EXT;
	static public String CMD_REGISTERFEATURETYPE
		= "RegisterFeatureType" + CMD_EXT;
	static public String CMD_XMLGETFEATURE
		= "XmlGetFeature" + CMD_EXT;
	static public String CMD_CSVGETFEATURE
		= "CsvGetFeature" + CMD_EXT;
	static public String CMD_XMLINSERT
		= "XmlInsert" + CMD_EXT;
	static public String CMD_CSVINSERT
			= "CsvInsert" + CMD_EXT;

	// ＤＲＭコマンドオプション
	static public String OPT_HOST = "-host";	// ホスト名
	static public String OPT_IN = "-in";		// 入力ファイル
	static public String OPT_OUT = "-out";		// 出力ファイル
	static public String OPT_FEATURE = "-checkFeature"; //フィーチャー
	static public String OPT_CSVCFG = "-csvcfg"; //csv設定ファイル
	static public String OPT_DEBUG = "-debug"; //デバッグ
	static public String OPT_NOTADDHEADER = "-notaddheader";
	static public String OPT_ONLYBODY = "-onlybody";
	static public String OPT_ATTATCH_DIR = "-attatchDir";
	static public String OPT_ENCODE = "-encode";
	
	// 動作モード定数
	public final static int MODE_NO_DIALOG = 0;
	public final static int MODE_DIALOG_AUTOCLOSE = 1;
	public final static int MODE_DIALOG = 2;
	/**
	 * Charset used to decode the tool's console output in every call except the two
	 * doCsvGetFeature methods, which pass the caller's encoding instead.
	 */
	public final static String DFT_ENCODE = "UTF-8";
	
	/**
	 * 指定された引数でDaRuMaクライアントを呼び出す。
	 * @param mode 動作モード　0:呼び出し待ち 1:コンソールダイアログ（自動クローズ）2:コンソールダイアログ
	 * @return 終了コード（エラー時は-1）
	 */
	private int run(String[] args, int mode, String encode){
		if(mode == MODE_DIALOG_AUTOCLOSE){
			return runWithDialog(args, true, encode);
		} else if(mode == MODE_DIALOG){
			return runWithDialog(args, false, encode);
		} else{	// 途中経過表示なし
			return runWithoutDialog(args, null, encode);
		}
	}
	
	/**
	 * Blocks the calling thread until the tool exits. Callers pass a null dialog, so output is
	 * read and discarded; -1 is returned when the process cannot be started.
	 */
	private int runWithoutDialog(String[] args, ThreadDialog dialog, String encode){
		int rc = -1;
		try{

			// exec(String[]) passes each element as its own argument without shell splitting, so a
			// path containing spaces stays one argument.
			Process process = Runtime.getRuntime().exec(args);
			rc = waitProcess(process, dialog, encode);
		} catch(IOException ex){
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns the process exit code, or -1 if starting a reader or reading fails. Both streams are
	 * read while waiting, even with no dialog, so the child is not left writing into a full pipe.
	 */
	private int waitProcess(Process process, ThreadDialog dialog, String encode){
		int rc = -1;
		try{
			
			InputStream in = process.getInputStream();
			// An unknown encoding name throws UnsupportedEncodingException, an IOException, which
			// the catch below turns into -1.
			InputStreamReader inIsr = new InputStreamReader(in, encode);
			
			InputStream err = process.getErrorStream();
			InputStreamReader errIsr = new InputStreamReader(err, encode);
			
			// One buffer serves both streams; each pass reads at most buf.length chars from each,
			// and any remainder is picked up on later passes.
			char[] buf = new char[8092];
			
			// The loop ends only when the process has exited and both streams are drained, so
			// output produced just before exit is still read.
			while(true) {
				boolean refresh = false;
				if(inIsr.ready()) {
					int len = inIsr.read(buf);
					if(len > 0 && dialog != null){
						// The last argument is false for standard output and true for the error
						// stream.
						dialog.addToConsole(buf, 0, len, false);
						refresh = true;
					}
				}
				if(errIsr.ready()) {
					int len = errIsr.read(buf);
					if(len > 0 && dialog != null){
						dialog.addToConsole(buf, 0, len, true);
						refresh = true;
					}
				}
				// refreshConsole runs through syncExec because SWT widgets may only be touched on
				// the display's UI thread; this polling thread waits until the UI has run it, and
				// skips it once the display is disposed.
				if(refresh && dialog != null){
					Display display = dialog.getShell().getDisplay();
					if(!display.isDisposed()) {
						Runnable r = new Runnable(){
							public void run() {
								dialog.refreshConsole();
							}
						};
						display.syncExec(r);
					}
				}
				try{
					// exitValue throws IllegalThreadStateException while the child is still
					// running; after it returns, the loop still goes round until neither reader
					// has buffered text.
					rc = process.exitValue();
					if(!inIsr.ready() && !errIsr.ready()){
						break;
					}
				} catch(IllegalThreadStateException ex){
					// まだ終わっていない。
				}
				try{
					// Poll interval between checks. An interrupt is only printed, and the loop
					// carries on.
					Thread.sleep(200);
				} catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
			inIsr.close();
			errIsr.close();
			in.close();
			err.close();

		} catch(IOException ex){
			ex.printStackTrace();
			rc = -1;
		}
		return rc;
	}

	/**
	 * The runner is created first because the dialog constructor takes it, then the dialog is
	 * linked back to it through setDialog. The value returned by threadDialog.open() is what the
	 * callers compare with 0.
	 */
	private int runWithDialog(String[] args, boolean autoClose, String encode){
		TelleViaAgentRunner runner = new TelleViaAgentRunner(args);
		ThreadDialog threadDialog 
			= new ThreadDialog(null, 
					Messages.getString("TelleViaClientAgent.8"), 
					Messages.getString("TelleViaClientAgent.9"), 
					runner, autoClose);
		runner.setDialog(threadDialog); 
		runner.setEncode(encode);
		int rc = threadDialog.open();
		return rc;
	}
	
	/**
	 * Inner, non-static class, so run can call the outer waitProcess. It keeps the started Process
	 * so that stop can destroy it.
	 */
	class TelleViaAgentRunner implements ThreadDialogRunnable {
		String[] args;
		ThreadDialog dialog;
		String encode = DFT_ENCODE;
		/**
		 * Stays null until run starts the tool; calling stop before that does nothing.
		 */
		Process process = null;
		
		TelleViaAgentRunner(String[] args){
			this.args = args;
		}
		
		public int run(){
			int rc = -1;
			try {
				// Stored in the field before waiting so that a stop call from another thread can
				// destroy the child. Once it dies, exitValue returns and the wait loop ends.
				this.process = Runtime.getRuntime().exec(args);
				rc = waitProcess(this.process, this.dialog, this.encode);
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			return rc;
		}

		public void setDialog(ThreadDialog dialog){
			this.dialog = dialog;
		}
		
		public void setEncode(String encode){
			this.encode = encode;
		}
		
		public void stop() {
			if(this.process != null){
				process.destroy();
			}
		}

	}
		

	/**
	 * Copies the raw List into the String[] that exec needs. An element that is not a String
	 * throws ClassCastException.
	 */
	private String[] makeArgArray(List argList) {
		String[] args
			= new String[argList.size()];
		for(int cnt=0; cnt<argList.size(); cnt++){
			args[cnt] = (String)argList.get(cnt);
		}
		
		return args;
	}

	
	/**
	 * 入力ファイルのリクエストをサーバーに送信する
	 * @return 成功：true 失敗：false
	 */
	public boolean doTelleViaClient(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile, boolean blAddSoapHeader, 
			String outFile, boolean blDelSoapHeader,
			int mode){
		// With blAddSoapHeader false and blDelSoapHeader false, the arguments are
		// dir/TelleViaClient.cmd, -host h, -in f, -notaddheader, -out o, in that order.
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			// Removes an earlier result so it cannot be read as this run's output. delete returns
			// false without throwing when the file is absent, and that result is ignored.
			file.delete();
		}
		
		// A null tool directory becomes the text "null", so the command path becomes "null/...".
		argList.add(pref.getClientToolDir() + "/" + CMD_DARUMACLIENT);	// コマンド名
			
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}
		
		argList.add(OPT_HOST);
		argList.add(server.getHost());			// ホスト名
			
		argList.add(OPT_IN);					// 入力ファイル
		argList.add(inFile);	

		if(!blAddSoapHeader){
			argList.add(OPT_NOTADDHEADER);
		}

		if(blDelSoapHeader){
			argList.add(OPT_ONLYBODY);
		}

		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}
		
		
		// true only for exit code 0; a start or read failure (-1) and any nonzero tool exit give
		// false.
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	/**
	 * Takes only -host and the optional -out. The service later parses the output file.
	 */
	public boolean doShowFeatureTypes(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String outFile, 
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}
		
		argList.add(pref.getClientToolDir() + "/" + CMD_SHOWFEATURETYPES);	// コマンド名
			
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());			// ホスト名
		
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}


		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		return rc;
	}
	
	public boolean doDescribeFeatureType(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			TelleViaFeatureType featureType, 
			String outFile, 
			int mode){
		
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}
		
		argList.add(pref.getClientToolDir() + "/" + CMD_DESCRIBEFEATURETYPE);	// コマンド名
			
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}
		
		argList.add(OPT_HOST);
		argList.add(server.getHost());			// ホスト名

		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}

		// The feature type name comes last as a bare positional argument after all options, unlike
		// doXmlGetFeature, which names it with -checkFeature.
		argList.add(featureType.getName());		// ＦｅａｔｕｒｅＴｙｐｅ名
		
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	/**
	 * Same argument shape as doDescribeFeatureType; only the script name differs.
	 */
	public boolean doCountFeatureType(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			TelleViaFeatureType featureType, 
			String outFile, 
			int mode){
		
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}
		
		argList.add(pref.getClientToolDir() + "/" + CMD_COUNTFEATURETYPE);	// コマンド名
			
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());			// ホスト名

		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}
		
		argList.add(featureType.getName());		// 	ＦｅａｔｕｒｅＴｙｐｅ名

		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	

	public boolean doXmlGetFeature(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			TelleViaFeatureType featureType, 
			String outFile, 
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_XMLGETFEATURE);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		argList.add(OPT_FEATURE);
		argList.add(featureType.getName());
	
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}		
		
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	/**
	 * Overload that sends a request file with -in instead of naming a feature type with
	 * -checkFeature.
	 */
	public boolean doXmlGetFeature(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile, 
			String outFile, 
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_XMLGETFEATURE);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		argList.add(OPT_IN);
		argList.add(inFile);
	
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}		
		
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	public boolean doRegisterFeatureType(TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile,	
			String outFile,	
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		// Here -out comes before -in, the reverse of doTelleViaClient.
		argList.add(pref.getClientToolDir() + "/" + CMD_REGISTERFEATURETYPE);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}
		
		argList.add(OPT_IN);
		argList.add(inFile);
		
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	/**
	 * Same argument layout as doRegisterFeatureType, with the XmlInsert script.
	 */
	public boolean doXmlInsert(TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile,
			String outFile,
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_XMLINSERT);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}
		
		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}
		
		argList.add(OPT_IN);
		argList.add(inFile);
		
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}

	/**
	 * The caller's encode is passed to the tool as -encode, but the console output is still
	 * decoded with DFT_ENCODE. The attachment directory is added only when non-null and non-empty.
	 */
	public boolean doCsvInsert(TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile,
			String csvcfgFile,
			String attatchedFileDir,
			String outFile,
			String encode,
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_CSVINSERT);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}
		
		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}
		
		argList.add(OPT_IN);
		argList.add(inFile);

		argList.add(OPT_CSVCFG);
		argList.add(csvcfgFile);
		
		argList.add(OPT_ENCODE);
		argList.add(encode);
		
		if(attatchedFileDir != null && attatchedFileDir.length() > 0){
			argList.add(OPT_ATTATCH_DIR);
			argList.add(attatchedFileDir);
		}

		// Uses DFT_ENCODE here, unlike doCsvGetFeature, which decodes the console output with the
		// caller's encode.
		rc = (run(makeArgArray(argList), mode, DFT_ENCODE)) == 0 ? true : false;
		
		return rc;
	}
	
	public boolean doCsvGetFeature(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			TelleViaFeatureType featureType,
			String csvcfgFile,
			String attatchedFileDir, 
			String outFile, 
			String encode,
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_CSVGETFEATURE);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		// With a null featureType, no -checkFeature pair is sent at all.
		if(featureType != null){
			argList.add(OPT_FEATURE);
			argList.add(featureType.getName());
		}
		
		argList.add(OPT_CSVCFG);
		argList.add(csvcfgFile);
		
		argList.add(OPT_ENCODE);
		argList.add(encode);
		
		if(attatchedFileDir != null && attatchedFileDir.length() > 0){
			argList.add(OPT_ATTATCH_DIR);
			argList.add(attatchedFileDir);
		}
	
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}		
		
		// The caller's encode is used both for -encode and for decoding the console output.
		rc = (run(makeArgArray(argList), mode, encode)) == 0 ? true : false;
		
		return rc;
	}


	/**
	 * Overload that reads the request from inFile with -in instead of -checkFeature. Its other
	 * options follow the same order as the feature type variant.
	 */
	public boolean doCsvGetFeature(
			TelleViaViewerPreference pref, 
			TelleViaServer server, 
			String inFile,
			String csvcfgFile,
			String attatchedFileDir, 
			String outFile, 
			String encode,
			int mode){
		boolean rc = false;

		List argList = new ArrayList();
		
		if(outFile != null){
			File file = new File(outFile);
			file.delete();
		}

		argList.add(pref.getClientToolDir() + "/" + CMD_CSVGETFEATURE);
		
		if(pref.isDebug()){
			argList.add(OPT_DEBUG);
		}

		argList.add(OPT_HOST);
		argList.add(server.getHost());
		
		argList.add(OPT_IN);
		argList.add(inFile);
		
		argList.add(OPT_CSVCFG);
		argList.add(csvcfgFile);
		
		argList.add(OPT_ENCODE);
		argList.add(encode);
		
		if(attatchedFileDir != null && attatchedFileDir.length() > 0){
			argList.add(OPT_ATTATCH_DIR);
			argList.add(attatchedFileDir);
		}
	
		if(outFile != null){
			argList.add(OPT_OUT);					// 出力ファイル
			argList.add(outFile);
		}		
		
		rc = (run(makeArgArray(argList), mode, encode)) == 0 ? true : false;
		
		return rc;
	}
}
