package jp.co.dalvozo.mcmagazine;

class DelegatingAction implements SuccessListener {

	final IssueDownloader controller;

	DelegatingAction(IssueDownloader downloader) {
		super();
		this.controller = downloader;
	}

	/**
	 * Once the file is stored, re-parses the file list through the held downloader.
	 */
	@Override
    public void onSuccess() {
    	controller.parseFileList();
    }
	
}
