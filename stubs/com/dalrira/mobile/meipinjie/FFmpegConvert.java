// Stand-in for the app's native ffmpeg bridge (com.dalrira.mobile.meipinjie.FFmpegConvert): runs Debian's /usr/bin/ffmpeg instead.
package com.dalrira.mobile.meipinjie;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegConvert {
	private static final String FFMPEG = "/usr/bin/ffmpeg";

	/**
	 * cmd is ffmpeg's argument list separated by '#', starting with "ffmpeg". Blocks until ffmpeg
	 * ends and answers its exit code: 0 on success, non-zero on failure or when it cannot be run.
	 */
	public int ConvertVideo(String cmd) {
		if (cmd == null) {
			return -1;
		}
		String[] args = cmd.split("#");
		if (!"ffmpeg".equals(args[0])) {
			return -1;
		}
		// The app turns pictures itself (ConvertVideoActivity's transpose); Debian's ffmpeg would turn
		// them by their EXIF orientation first, which the app's own library did not do.
		List<String> command = new ArrayList<>(Arrays.asList(FFMPEG, "-noautorotate"));
		command.addAll(Arrays.asList(args).subList(1, args.length));
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectInput(new File("/dev/null"));
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		try {
			return builder.start().waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
