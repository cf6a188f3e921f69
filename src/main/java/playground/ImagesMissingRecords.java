/*
 * Finds .tiff image files that have no matching database record. It loads every eedid from
 * espscnpd into a set, walks four network folders recursively, and parses each file's image id
 * from its name. Files whose id is absent are logged and collected, and the smallest id seen is
 * reported.
 */
package playground;

import com.valraria.util.ToolRunner;

import java.io.File;
import java.util.Set;

import net.java.dev.properties.jdbc.QueryForLong;
import net.model3.collections.SetX;

public class ImagesMissingRecords extends ToolRunner {

	public static void main(String[] args) {
		ToolRunner.startFromMain();
	}

	Set<Long> _recordImageIds = SetX.create();
	Set<File> _missingRecords = SetX.create();
	Set<Long> _actualImageIds = SetX.create();

	Long _smallestId = Long.MAX_VALUE;

	@Override
	protected void run() throws Exception {

		logger.debug("loading image id's from database");
		_recordImageIds.addAll(new QueryForLong("select eedid from espscnpd").getResults());
		logger.debug("done loading image id's from database");

		// Covers folders 10059xxx to 10062xxx inclusive, four in all.
		for (int i = 10059; i <= 10062 ; i++){
			File imageFolder = new File("\\\\fileserver.example\\scanned-images-prod\\10xxxxxx\\" + i + "xxx");
			loadImageIds(imageFolder);
		}

		logger.info("smallest id " + _smallestId);

		logger.warn("found {} ", _missingRecords.size());
		for (File f : _missingRecords){
			System.out.println(f.getAbsolutePath());
		}
	}

	void loadImageIds(File folder){
		// listFiles returns null for an unreadable or missing folder, which is skipped.
		File[] files = folder.listFiles();
		if (files == null){
			logger.warn("unable to read folder {}", folder.getAbsolutePath());
			return;
		}
		for (File f : files){
			String filename = f.getName();
			if (f.isDirectory()){
				loadImageIds(f);
			} else if (filename.endsWith(".tiff")){
				// The id is the text before the first hyphen; for example, 10059123-2.tiff gives
				// 10059123. A name without a hyphen or with a non-numeric prefix throws
				// NumberFormatException.
				Long imageId = Long.parseLong(filename.split("-")[0]);
				addImageId(f, imageId);
			}
		}
	}

	void addImageId(File f, Long imageId) {

		if (!_recordImageIds.contains(imageId)){
			logger.warn("missing record for {}", f.getAbsolutePath());
			_missingRecords.add(f);
		}
		_actualImageIds.add(imageId);
		_smallestId = Math.min(_smallestId, imageId);
		// Logs progress whenever the count of distinct ids is a multiple of 100; a duplicate id
		// leaves the size unchanged and can log the same count again.
		if (_actualImageIds.size() % 100 == 0){
			logger.info(_actualImageIds.size());
		}
	}
}
