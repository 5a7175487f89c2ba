/*
 * JUnit tests drive SjCataloger end to end through its JSON job string and JSON reply. The folder
 * helper builds a fresh temporary folder with a config file and can link an analyzer executable
 * into it. The catalog helper sends a fixed job with jobSeq 7 to that folder, and the code helper
 * pulls out the reply's "code". The tests cover a three-scene movie, JobInfo parsing, config and
 * log-folder errors, and analyzer failures.
 */
package kr.co.dalrolix.sjcataloger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SjCatalogerTest {
	/**
	 * JUnit creates and deletes the temporary root around each test, so no config file or output
	 * outlives a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 임시 폴더에 설정 파일을 쓰고 (null 이면 그 폴더 안의 log, nas 를, 빈 문자열이면 쓰지 않는다) 필요하면 분석기를 옆에 둔다.
	private String folder(String config, boolean analyzer) throws Exception
	{
		String dir = tmp.newFolder().getPath();
		if(config == null)
			config = "{\"log_folder\":\"" + dir + "/log\", \"nas_dir\":\"" + dir + "/nas\"}";
		if(!config.isEmpty())
			Files.write(Paths.get(dir, SystemConstants.CONFIG_FILE), config.getBytes(StandardCharsets.UTF_8));
		if(analyzer)
			Files.createSymbolicLink(Paths.get(dir, "SjCataloger4MQ"), Paths.get("stubs/SjCataloger4MQ").toAbsolutePath());
		return dir;
	}

	private String catalog(String dir, String filePath)
	{
		// The output path is dir/nas/c1, which is why the thumbnail test expects every file name
		// to start with "c1/" relative to nas.
		String job = "{\"jobSeq\":7,\"contentId\":\"c1\",\"fileId\":\"f1\",\"filePath\":\"" + filePath
				+ "\",\"outputFilePath\":\"" + dir + "/nas/c1\"}";
		return new SjCataloger(job, dir).RunCataloger();
	}

	private Object code(String dir, String filePath) throws Exception
	{
		return ((JSONObject) new JSONParser().parse(catalog(dir, filePath))).get("code");
	}

	@Test
	public void catalogsThreeScenes() throws Exception
	{
		String dir = folder(null, true);
		String movie = dir + "/movie.mp4";
		// This concatenates three one-second 320x240 sources (black, white, then a test pattern),
		// giving a three-second clip with two cuts and three scenes, so exactly three thumbnails
		// are expected; ffmpeg must be on the PATH.
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin",
				"-f", "lavfi", "-i", "color=black:s=320x240:d=1",
				"-f", "lavfi", "-i", "color=white:s=320x240:d=1",
				"-f", "lavfi", "-i", "testsrc=s=320x240:d=1",
				"-filter_complex", "[0][1][2]concat=n=3", "-pix_fmt", "yuv420p", movie).inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());

		String out = catalog(dir, movie);

		JSONObject answer = (JSONObject) new JSONParser().parse(out);
		assertEquals("0000", answer.get("code"));
		// json-simple reads JSON integers as Long, so the expected value is 7L rather than 7.
		assertEquals(7L, answer.get("jobSeq"));
		JSONArray thumbnails = (JSONArray) answer.get("thumbnail");
		assertEquals(3, thumbnails.size());
		// json-simple 은 쉼표가 없는 배열도 읽으므로 구분자를 따로 본다.
		assertEquals(3, out.split("\\},\\{").length);
		for(Object thumbnail : thumbnails)
		{
			String file = (String) ((JSONObject) thumbnail).get("file");
			assertTrue(file.startsWith("c1/"));
			// The job gives no width, so the default of 160 applies; a 320-wide frame scaled to
			// that width reads back as 160.
			assertEquals(160, ImageIO.read(new File(dir + "/nas/" + file)).getWidth());
		}
		String log = new String(Files.readAllBytes(Paths.get(dir, "log", SystemConstants.LOG_FILE)), StandardCharsets.UTF_8);
		// The exact reply string must appear in the log file inside the configured log folder.
		assertTrue(log.contains(out));
	}

	@Test
	public void jobInfoDefaultsAndStrings() throws Exception
	{
		JobInfo defaults = new JobInfo("{\"jobSeq\":1,\"filePath\":\"a.mp4\",\"outputFilePath\":\"o\"}");
		assertEquals(160, defaults.width);
		assertEquals(-1, defaults.height);
		assertEquals(0.4f, defaults.sensitivity, 0f);
		assertEquals("o", defaults.outFolder);

		JobInfo strings = new JobInfo("{\"jobSeq\":\"12\",\"width\":\"320\",\"height\":\"240\",\"sensitivity\":\"0.25\"}");
		assertEquals(12, strings.jobSeq);
		assertEquals(320, strings.width);
		assertEquals(240, strings.height);
		assertEquals(0.25f, strings.sensitivity, 0f);

		// A fractional width and a boolean sensitivity are not accepted and fall back to 160 and
		// 0.4.
		JobInfo wrong = new JobInfo("{\"width\":320.5,\"sensitivity\":true}");
		assertEquals(160, wrong.width);
		assertEquals(0.4f, wrong.sensitivity, 0f);
		// The root folder has no config file, yet a job lacking filePath still gets a reply of
		// only code 0001, with no jobSeq.
		assertEquals("{\"code\":\"0001\"}", new SjCataloger("{\"contentId\":5}", tmp.getRoot().getPath()).RunCataloger());
	}

	@Test
	public void configAndLogFolderErrors() throws Exception
	{
		// The four cases are, in order: no config file, unparsable config, a config with only a
		// relative log_folder, and a log folder whose parent folder does not exist.
		assertEquals("0002", code(folder("", true), "a.mp4"));
		assertEquals("0003", code(folder("not json", true), "a.mp4"));
		assertEquals("0004", code(folder("{\"log_folder\":\"log\"}", true), "a.mp4"));
		String missing = tmp.getRoot() + "/missing/log";
		assertEquals("0005", code(folder("{\"log_folder\":\"" + missing + "\", \"nas_dir\":\"nas\"}", true), "a.mp4"));
	}

	@Test(timeout = 20000)
	public void analyzerFailures() throws Exception
	{
		String dir = folder(null, true);
		// A text file with a video extension gives 0010, and that reply carries no thumbnail key.
		Files.write(Paths.get(dir, "text.mp4"), "not a video".getBytes(StandardCharsets.UTF_8));
		JSONObject answer = (JSONObject) new JSONParser().parse(catalog(dir, dir + "/text.mp4"));
		assertEquals("0010", answer.get("code"));
		assertFalse(answer.containsKey("thumbnail"));

		assertEquals("0001", code(folder(null, false), dir + "/text.mp4"));
		answer = (JSONObject) new JSONParser().parse(new SjCataloger("{\"jobSeq\":7}", dir).RunCataloger());
		assertEquals("0001", answer.get("code"));

		// 오류 출력을 많이 쓰는 분석기도 끝까지 기다린다.
		String noisy = folder(null, false);
		// The script writes 1,000,000 zero bytes to stderr and nothing to stdout; the expected
		// 0000 shows that this empty output still counts as success.
		Files.write(Paths.get(noisy, "SjCataloger4MQ"), "#!/bin/sh\nhead -c 1000000 /dev/zero >&2\n".getBytes(StandardCharsets.UTF_8));
		new File(noisy, "SjCataloger4MQ").setExecutable(true);
		assertEquals("0000", code(noisy, "a.mp4"));
	}
}
