package nils.engine5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShaderTest.FailingCompiler.class)
public class ShaderTest {
	/** Robolectric's GLES20 reports every compile as a success; this one fails them all. */
	@Implements(GLES20.class)
	public static class FailingCompiler extends ShadowGLES20 {
		@Implementation
		protected static void glGetShaderiv(int shader, int pname, int[] params, int offset)
		{
			params[offset] = 0;
		}

		@Implementation
		protected static String glGetShaderInfoLog(int shader)
		{
			return "0:7: syntax error";
		}
	}

	@Test
	public void aShaderThatFailsToCompileIsReportedWithItsLog()
	{
		try
		{
			new Shader(R.raw.ubershader_vs, R.raw.texture_lambert_ps, RuntimeEnvironment.getApplication(), new ShaderCache());
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("Could not compile shader ubershader_vs: 0:7: syntax error", e.getMessage());
		}
	}
}
