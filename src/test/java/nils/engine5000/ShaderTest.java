/*
 * Checks that Shader throws a RuntimeException for source that fails to compile, with a message
 * naming the resource and carrying the compile log.
 */
package nils.engine5000;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShaderTest {
	@Test
	public void aShaderThatFailsToCompileIsReportedWithItsLog()
	{
		try
		{
			// A fragment shader's source given as the vertex shader does not compile.
			new Shader(R.raw.texture_lambert_ps, R.raw.texture_lambert_ps, RuntimeEnvironment.getApplication(), new ShaderCache());
			// Reached only if construction did not throw.
			fail();
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith("Could not compile shader texture_lambert_ps: "));
			// The log part must name the offending gl_FragColor.
			assertTrue(e.getMessage(), e.getMessage().contains("gl_FragColor"));
		}
	}
}
