/*
 * Shows the game-over screen with the last and best scores, a back icon and a replay icon. The
 * constructor loads the font, music and background textures, then builds the scene2d stage with
 * the logo and the two icon buttons, and reads both scores from Prefs. After that it starts the
 * music if it is enabled. Each frame, render draws the sky, the clouds and the two score lines
 * through the batch, then acts and draws the stage on top of them. The back icon switches to
 * MenuScreen and the play icon to GameScreen. Hiding the screen turns the ad banner off on the
 * Android UI thread.
 */
package com.torveren.gamelib.screen;

import android.app.Activity;

import com.aigame.engine.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.torveren.gamelib.GameApp;
import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.config.Prefs;
import ads.AdBanner;
import com.badlogic.gdx.audio.Music;
import base.BaseScreen;

public class GameOverScreen extends BaseScreen {

	private Texture skyTexture;
	private Texture cloudTexture;
	private Music gameOverMusic;
	private BitmapFont font;
	private Image logoImage;
	private int currentScore;
	private int highScore;
	/**
	 * Margin in pixels for the score text and the icon buttons; the play icon subtracts it twice
	 * from the right edge.
	 */
	private int offsetX = 80;
	private int offsetY = 50;

	public GameOverScreen(GameApp game) {
		super(game);
		// loadAssets must run before playGameOverMusic, because the music object only exists once
		// loadAssets has created it.
		loadAssets();
		buildUi();
		playGameOverMusic();
	}

	private void drawScores() {
		// Both layers are stretched to the full screen; the clouds are drawn second so they cover
		// the sky.
		batch.draw(skyTexture, 0, 0, GameConfig.width, GameConfig.height);
		batch.draw(cloudTexture, 0, 0, GameConfig.width, GameConfig.height);

		font.getData().setScale(0.9f);
		int y = GameConfig.height / 2 - 40;
		// The gap is two line heights, so the high-score line sits one blank line below the
		// current score; a 30 px line height gives a 60 px gap.
		int lineOffsetY = (int) (2 * font.getLineHeight());
		font.draw(batch, "Current Score : " + currentScore, offsetX, y);
		font.draw(batch, "High Score    : " + highScore, offsetX, y - lineOffsetY);
	}

	private void buildUi() {
		Texture texture = Assets.loadTexture("main/logo.png");
		logoImage = new Image(texture);
		// Centres the logo horizontally and puts its bottom 1.5 logo heights below the top; with
		// height 800 and a 100 px logo, y is 650 and the top edge is at 750.
		int x = (int) (GameConfig.width - logoImage.getPrefWidth()) / 2;
		int y = (int) ((GameConfig.height) - 1.5 * (logoImage.getPrefHeight()));
		logoImage.setPosition(x, y);
		stage.addActor(logoImage);

		Texture menuTexture = Assets.loadTexture("game/icon_back.png");
		Image menuImage = new Image(menuTexture);
		// The left gap is the icon's own width plus offsetX: a 64 px icon gives x = 144. The 1.5
		// scale is applied after positioning.
		int menuX = (int) (menuImage.getWidth() + offsetX);
		int menuY = (int) (menuImage.getHeight() + offsetY);
		menuImage.setPosition(menuX, menuY);
		menuImage.setScale(1.5f);
		menuImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new MenuScreen(game));
			}
		});
		stage.addActor(menuImage);

		Texture playTexture = Assets.loadTexture("game/icon_play.png");
		Image playImage = new Image(playTexture);
		// Mirrors the back icon from the right edge: with width 480 and a 64 px icon, x = 480 -
		// (64 + 160) = 256.
		int playX = (int) (GameConfig.width - (playImage.getWidth() + offsetX * 2));
		int playY = (int) (playImage.getHeight() + offsetY);
		playImage.setPosition(playX, playY);
		playImage.setScale(1.5f);
		playImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new GameScreen(game));
			}
		});
		stage.addActor(playImage);

		// Both scores are read once here, so they do not change while the screen stays open.
		currentScore = Prefs.getLastScore();
		highScore = Prefs.getBestScore();
	}

	private void loadAssets() {
		font = new BitmapFont(Gdx.files.internal("fonts/gl1.fnt"), Gdx.files.internal("fonts/gl1.png"), false);
		gameOverMusic = Gdx.audio.newMusic(Gdx.files.internal("music/gameover.wav"));
		skyTexture = Assets.loadTexture("main/bg_sky.png");
		cloudTexture = Assets.loadTexture("main/bg_cloud.png");
	}

	private void playGameOverMusic() {
		// Looping is never set, so the track plays once, and only if music was enabled when the
		// screen was built.
		if (Prefs.isMusicOn()) {
			gameOverMusic.play();
		}
	}

	@Override
	public void dispose() {
		font.dispose();
		batch.dispose();

		stage.clear();
		stage.dispose();
		// Stops the music before disposing it so playback ends before its resources are released.
		if (gameOverMusic != null) {
			gameOverMusic.stop();
			gameOverMusic.dispose();
		}
	}

	@Override
	public void hide() {
		// GameConfig.activity can be null, and the banner is only touched when an activity is
		// present.
		Activity activity = GameConfig.activity;
		if (activity != null) {
			// Banner visibility has to be changed on the Android UI thread
			activity.runOnUiThread(new Runnable() {
				public void run() {
					AdBanner.setVisible(GameConfig.activity, false);
				}
			});
		}
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The projection matrix is refreshed every frame so the batch draws in the camera's
		// current coordinates.
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		drawScores();
		batch.end();

		// Advances the stage with the graphics delta instead of the delta parameter; drawing it
		// after batch.end keeps the buttons above the score text.
		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void show() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void onBackPressed() {
	}
}
