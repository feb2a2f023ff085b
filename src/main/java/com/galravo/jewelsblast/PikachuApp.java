/*
 * libGDX application listener for the game. The platform hands its request handler to the
 * constructor, and libGDX then drives create, render and the other lifecycle calls. Only render
 * does work: it clears the screen to opaque black each frame.
 */
package com.galravo.jewelsblast;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;

public class PikachuApp implements ApplicationListener {
	public enum Platform {
		Android
	}

	public static Platform platform;
	// The game asks the platform for ads, scores and dialogs through this handler.
	public final IActivityRequestHandler requestHandler;

	public PikachuApp(IActivityRequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}

	@Override
	public void create() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
