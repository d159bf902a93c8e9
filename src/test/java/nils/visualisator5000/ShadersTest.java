/*
 * Runs the external glslangValidator on each shader file in the raw resources, picking the stage
 * from the _vs or _ps suffix and skipping other files. The tests fail when any file fails to
 * compile.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Every shader in res/raw compiles as GLSL ES under glslangValidator: *_vs as vertex, *_ps as
 * fragment shader.
 */
public class ShadersTest
{
	@Test
	public void EveryShaderCompiles() throws Exception
	{
		StringBuilder failures = new StringBuilder();
		int numShaders = 0;

		for (File file : new File("src/main/res/raw").listFiles())
		{
			// Strips only the last extension, so the suffix check sees a name such as "plasma_ps".
			String name = file.getName().replaceFirst("\\.[^.]*$", "");
			String stage = name.endsWith("_vs") ? "vert" : name.endsWith("_ps") ? "frag" : null;

			if (stage == null)
				continue;

			numShaders++;
			// Merging stderr into stdout lets one read hold the validator's whole log and keeps a
			// full error pipe from stalling the process.
			Process process = new ProcessBuilder("glslangValidator", "-S", stage, file.getPath()).redirectErrorStream(true).start();
			String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

			// Only logs from files that fail are kept; when a file passes, its output is dropped.
			if (process.waitFor() != 0)
				failures.append(log);
		}

		// This guards against a missing or empty directory, where the loop would run zero times
		// and the test would pass with nothing checked.
		assertTrue("no shaders in src/main/res/raw", numShaders > 0);
		// Comparing with "" makes a failure message show every collected log at once.
		assertEquals("", failures.toString());
	}
}
