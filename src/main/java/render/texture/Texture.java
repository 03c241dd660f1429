/*
 * Wraps a 2D OpenGL ES texture built from an Android bitmap. The constructor records the size,
 * format and type, estimates the GPU memory footprint and sets a fixed transform. On its first
 * call, upload creates the GL texture name, copies the bitmap, generating mipmaps for power-of-two
 * sizes, applies sampling parameters, and then binds the texture through the render context.
 * release deletes the name and drops the bitmap.
 */
package render.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseIntArray;
import app.util.InstrumentUtils;
import render.RenderContext;
import geom.Transform;
import log.Log2;

public class Texture implements Resource
{
	/**
	 * Shared zero-filled sentinel. upload compares the array by identity to tell whether a texture
	 * name has been generated yet.
	 */
	protected static final int[] noTextureIds = new int[1];
	protected int[] textureId = Texture.noTextureIds;
	protected Bitmap bitmap;
	// Fixed texture transform
	protected Transform transform = new Transform();
	protected int width;
	protected int height;
	protected int internalFormat;
	protected int dataType;
	protected int byteSize;
	protected boolean mipmapped;
	protected SparseIntArray parameters;
	private boolean dirty;

	public Texture(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled())
		{
			// A null or recycled bitmap is rejected at once, because its size and format could not
			// be read.
			throw new IllegalArgumentException(Log2.makeMessage(6, "Texture", "constructor", bitmap == null ? "missingBitmap" : "invalidBitmap"));
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int internalFormat = GLUtils.getInternalFormat(bitmap);
		int dataType = GLUtils.getType(bitmap);
		this.width = width;
		this.height = height;
		this.internalFormat = internalFormat;
		this.dataType = dataType;
		// Estimate the memory footprint of the texture
		int byteSize = InstrumentUtils.floorPowerOfTwo(width) * 4;
		switch (dataType)
		{
			case GLES20.GL_UNSIGNED_BYTE:
				switch (internalFormat)
				{
					case GLES20.GL_RGB:
						byteSize = InstrumentUtils.floorPowerOfTwo(width) * 3;
						break;
					case GLES20.GL_RGBA:
						byteSize = InstrumentUtils.floorPowerOfTwo(width) * 4;
						break;
					case GLES20.GL_LUMINANCE_ALPHA:
						byteSize = InstrumentUtils.floorPowerOfTwo(width) * 2;
						break;
					case GLES20.GL_LUMINANCE:
					case GLES20.GL_ALPHA:
						byteSize = InstrumentUtils.floorPowerOfTwo(width);
						break;
				}
				break;
			case GLES20.GL_UNSIGNED_SHORT:
			case GLES20.GL_UNSIGNED_SHORT_5_6_5:
			case GLES20.GL_UNSIGNED_SHORT_4_4_4_4:
			case GLES20.GL_UNSIGNED_SHORT_5_5_5_1:
				byteSize = InstrumentUtils.floorPowerOfTwo(width) * 2;
				break;
		}
		byteSize *= InstrumentUtils.floorPowerOfTwo(height);
		// Power-of-two textures also carry a mipmap chain of about a third more
		if (InstrumentUtils.isPowerOfTwo(width) && InstrumentUtils.isPowerOfTwo(height))
		{
			// Integer division adds a third. For example, 1024 bytes becomes 1024 + 341 = 1365.
			byteSize += (byteSize / 3);
		}
		this.byteSize = byteSize;
		this.transform.values[0] = 1;
		this.transform.values[1] = 0;
		this.transform.values[2] = 0;
		this.transform.values[3] = 0;
		this.transform.values[4] = -1;
		this.transform.values[5] = 1;
		this.transform.values[6] = 0;
		this.transform.values[7] = 0;
		this.transform.values[8] = 1;
		this.bitmap = bitmap;
	}

	@Override
	public void release(RenderContext context)
	{
		// A zero id means no GL name is held, so glDeleteTextures is skipped. The id array is
		// zeroed but kept, so it is no longer the sentinel.
		if (this.textureId[0] != 0)
		{
			GLES20.glDeleteTextures(1, this.textureId, 0);
			this.textureId[0] = 0;
		}
		if (this.bitmap != null)
		{
			this.bitmap = null;
		}
	}

	public boolean upload(RenderContext context)
	{
		// Creation runs only while the id array is still the sentinel, so it happens at most once
		// per Texture, even after release.
		if (this.textureId == Texture.noTextureIds)
		{
			// The previously bound texture is restored in the finally block, so creating this
			// texture does not change the current binding even if a GL call throws.
			int activeTexture = context.getBoundTexture();
			try
			{
				this.textureId = new int[1];
				GLES20.glGenTextures(1, this.textureId, 0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId[0]);
				if (this.bitmap != null)
				{
					this.uploadBitmap(this.bitmap);
					this.bitmap = null;
				}
				else
				{
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, this.internalFormat, this.width, this.height, 0, this.internalFormat, this.dataType, null);
				}
				this.applyParameters(context);
			}
			finally
			{
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activeTexture);
			}
		}
		if (this.textureId[0] != 0)
		{
			context.bindTexture(this.textureId[0]);
		}
		if (this.textureId[0] != 0 && this.dirty)
		{
			this.applyParameters(context);
			this.dirty = false;
		}
		return this.textureId[0] != 0;
	}

	public Transform getTransform()
	{
		return this.transform;
	}

	public int getParameter(int parameter)
	{
		// A result of 0 means unset. It comes back when there is no parameter map and, following
		// SparseIntArray.get, for any key not in the map.
		return this.parameters != null ? this.parameters.get(parameter) : 0;
	}

	protected void uploadBitmap(Bitmap bitmap)
	{
		try
		{
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// Mipmaps are generated only for power-of-two sizes
			this.mipmapped = InstrumentUtils.isPowerOfTwo(bitmap.getWidth()) && InstrumentUtils.isPowerOfTwo(bitmap.getHeight());
			if (this.mipmapped)
			{
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
		}
		catch (Exception e)
		{
			Log2.logMessage(6, "Texture", "loadTexImage", "Exception attempting to load texture image '" + bitmap + "'", e);
		}
	}

	protected void applyParameters(RenderContext context)
	{
		// Each parameter falls back to a default when unset: the min filter uses linear mipmap
		// filtering only if mipmaps were generated, the mag filter is linear, and both wraps clamp
		// to the edge.
		int minFilter = this.getParameter(GLES20.GL_TEXTURE_MIN_FILTER);
		if (minFilter != 0)
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		}
		else
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, this.mipmapped ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		}
		int magFilter = this.getParameter(GLES20.GL_TEXTURE_MAG_FILTER);
		if (magFilter != 0)
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		}
		else
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		}
		int wrapS = this.getParameter(GLES20.GL_TEXTURE_WRAP_S);
		if (wrapS != 0)
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
		}
		else
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		}
		int wrapT = this.getParameter(GLES20.GL_TEXTURE_WRAP_T);
		if (wrapT != 0)
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);
		}
		else
		{
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}
}
