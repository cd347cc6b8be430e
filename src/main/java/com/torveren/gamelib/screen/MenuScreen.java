/*
 * Main menu built on a scene2d stage. The constructor loads saved preferences and assets, then
 * adds the background layers with a rotating shine, a highest-score label, the logo, and the play
 * and more buttons. It then adds a row of four icons (music, sound, share, rank) and starts
 * looping background music if it is enabled. The icon row's positions all come from the music-on
 * texture's size, which loadAssets stores, so loadAssets must run before addButtons. The music and
 * sound toggles write to Prefs and swap their drawables; the music toggle also drives bgMusic
 * through updateBgMusic, which resume shares. Render draws the stage and then writes the best
 * score over its label with the batch.
 */
package com.torveren.gamelib.screen;

import com.aigame.ad.stat.AdStats;
import com.aigame.ad.stat.PlayStats;
import com.aigame.engine.Assets;
import com.aigame.toolkit.utils.LocaleUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import ads.MoreGames;
import base.BaseScreen;
import com.torveren.gamelib.GameApp;
import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.config.Prefs;

public class MenuScreen extends BaseScreen {

	private Texture skyTexture;
	private Texture cloudTexture;
	private int logoY;
	private Image shineImage;
	/**
	 * Scale shared by the play and more buttons and all four icons.
	 */
	private float buttonScale = 1.2f;

	private Music bgMusic;

	private Texture musicOnTexture;
	private Texture musicOffTexture;
	private TextureRegionDrawable musicOnDrawable;
	private TextureRegionDrawable musicOffDrawable;
	private Image musicButton;

	private Texture rankTexture;
	private Image rankButton;

	private Texture soundOnTexture;
	private Texture soundOffTexture;
	private TextureRegionDrawable soundOnDrawable;
	private TextureRegionDrawable soundOffDrawable;
	private Image soundButton;

	private Texture shareTexture;
	private Image shareButton;

	/**
	 * These layout values stay zero until loadAssets fills them from the music-on texture.
	 */
	private int iconWidth = 0;
	private int halfIconWidth = 0;
	private int rowY = 0;
	private int startX = 0;

	private BitmapFont font;

	private Image highestScoreImage = null;
	private int highestScoreX;
	private int highestScoreY;
	/**
	 * Vertical gap in pixels between the screen top and the highest-score label.
	 */
	private int labelGap = 20;

	public MenuScreen(GameApp game) {
		super(game);
		// With back-key catching off, the Android back key is left to the system on this screen.
		Gdx.input.setCatchBackKey(false);
		initScreen();
	}

    /**
     * Creates the music lazily the first time music is on. When music is off it only stops
     * playback and keeps the instance, so a later toggle reuses it.
     */
    private void updateBgMusic() {
        if (Prefs.isMusicOn()) {
            if (bgMusic == null) {
                bgMusic = Gdx.audio.newMusic(Gdx.files.internal("music/bg.mp3"));
            }
            bgMusic.setLooping(true);
            bgMusic.play();
        } else {
            if (bgMusic != null) {
                bgMusic.stop();
            }
        }
    }

	private void addMusicButton() {
		// Built with the on drawable and then switched to match the stored preference, so the icon
		// reflects the saved state.
		musicButton = new Image(musicOnDrawable);
		if (Prefs.isMusicOn()) {
			musicButton.setDrawable(musicOnDrawable);
		} else {
			musicButton.setDrawable(musicOffDrawable);
		}

		// Icon slot k (music 0, sound 1, share 2, rank 3) sits at startX + k*(halfIconWidth +
		// iconWidth) + iconWidth. With a 64 px icon, music lands at x = 128.
		int buttonX = startX + iconWidth;
		int buttonY = rowY;
		musicButton.setScale(buttonScale);
		musicButton.setPosition(buttonX, buttonY);
		musicButton.addListener(new InputListener() {

			// Returning true from touchDown is what makes scene2d deliver touchUp to this
			// listener.
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Flips the stored flag, updates the icon, then lets updateBgMusic start or stop
				// playback to match.
				if (Prefs.isMusicOn()) {
					Prefs.setMusicOn(false);
					musicButton.setDrawable(musicOffDrawable);
				} else {
					Prefs.setMusicOn(true);
					musicButton.setDrawable(musicOnDrawable);
				}
				updateBgMusic();
			}
		});
		stage.addActor(musicButton);
	}

	private void addRankButton() {
		rankButton = new Image(rankTexture);
		// Slot 3: with a 64 px icon, 64 + 96*3 + 64 = 416; the slots are 96 px apart, so
		// 1.2-scaled 76.8 px icons do not overlap.
		int buttonX = startX + (halfIconWidth + iconWidth) * 3 + iconWidth;
		int buttonY = rowY;
		rankButton.setPosition(buttonX, buttonY);
		rankButton.setScale(buttonScale);
		rankButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The rank icon opens GameOverScreen, which shows the last and best scores.
				game.setScreen(new GameOverScreen(game));
			}
		});
		stage.addActor(rankButton);
	}

	private void addShareButton() {
		shareButton = new Image(shareTexture);
		int buttonX = startX + (halfIconWidth + iconWidth) * 2 + iconWidth;
		int buttonY = rowY;
		shareButton.setPosition(buttonX, buttonY);
		shareButton.setScale(buttonScale);
		shareButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				AdStats.logShare(GameConfig.activity);
			}
		});
		stage.addActor(shareButton);
	}

	private void addSoundButton() {
		soundButton = new Image(soundOnDrawable);
		if (Prefs.isSoundOn()) {
			soundButton.setDrawable(soundOnDrawable);
		} else {
			soundButton.setDrawable(soundOffDrawable);
		}

		// Slot 1: with a 64 px icon, 64 + 96 + 64 = 224.
		int buttonX = startX + (halfIconWidth + iconWidth) + iconWidth;
		int buttonY = rowY;
		soundButton.setPosition(buttonX, buttonY);
		soundButton.setScale(buttonScale);
		soundButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Only the preference changes here; sounds such as the play button's check
				// Prefs.isSoundOn at the moment they play.
				if (Prefs.isSoundOn()) {
					soundButton.setDrawable(soundOffDrawable);
					Prefs.setSoundOn(false);
				} else {
					soundButton.setDrawable(soundOnDrawable);
					Prefs.setSoundOn(true);
				}
			}
		});
		stage.addActor(soundButton);
	}

	private void drawHighestScore() {
		// Reads the best score every frame, so the label always shows the latest stored value.
		batch.begin();
		int highestScore = Prefs.getBestScore();
		// The label sits at x = 0, so the text starts at 55 % of its width; a 200 px label gives x
		// = 110.
		int x = (int) (highestScoreImage.getWidth() * 5.5) / 10;

		// Vertically center the text inside the highest score label
		int y = (int) (highestScoreY + (highestScoreImage.getHeight() - font.getCapHeight()) / 2f + font.getCapHeight());
		font.draw(batch, "" + highestScore, x, y);
		batch.end();
	}

	private void initScreen() {
		// Preferences are loaded first so the icons and updateBgMusic see the stored music and
		// sound flags.
		Prefs.load();
		loadAssets();
		addBackground();
		addLogoAndPlayButton();
		addButtons();
		updateBgMusic();
	}

	/**
	 * Actors draw in the order they are added: sky, then shine, then clouds on top.
	 */
	private void addBackground() {
		skyTexture = Assets.loadTexture("main/bg_sky.png");
		Image skyImage = new Image(skyTexture);
		skyImage.setWidth(GameConfig.width);
		skyImage.setHeight(GameConfig.height);
		stage.addActor(skyImage);

		Texture shineTexture = Assets.loadTexture("main/anim_shine.png");
		shineImage = new Image(shineTexture);
		// Centring uses the texture's preferred width before setSize changes the image to 500x500.
		int shineX = (int) (GameConfig.width - shineImage.getPrefWidth()) / 2;
		int shineY = GameConfig.height / 4;
		shineImage.setPosition(shineX, shineY);
		shineImage.setSize(500, 500);
		// Spins one full turn every 6 seconds, indefinitely.
		shineImage.addAction(Actions.forever(Actions.rotateBy(360f, 6f)));
		stage.addActor(shineImage);

		cloudTexture = Assets.loadTexture("main/bg_cloud.png");
		Image cloudImage = new Image(cloudTexture);
		cloudImage.setWidth(GameConfig.width);
		cloudImage.setHeight(GameConfig.height);
		stage.addActor(cloudImage);
	}

	private void addLogoAndPlayButton() {
		Texture bestScoreTexture = Assets.loadTexture(LocaleUtils.localizedAsset(GameConfig.activity, "highest_score.png"));
		highestScoreImage = new Image(bestScoreTexture);
		highestScoreX = 0;
		// Puts the label's top edge labelGap below the screen top: with height 800 and a 60 px
		// label, y = 740 - 20 = 720.
		highestScoreY = (int) ((GameConfig.height) - (highestScoreImage.getPrefHeight()));
		highestScoreY = highestScoreY - labelGap;
		highestScoreImage.setPosition(highestScoreX, highestScoreY);
		stage.addActor(highestScoreImage);

		Texture logoTexture = Assets.loadTexture("main/logo.png");
		Image logoImage = new Image(logoTexture);
		int logoX = (int) (GameConfig.width - logoImage.getPrefWidth()) / 2;
		// The logo's bottom sits 1.4 logo heights below the top: 800 - 140 = 660 for a 100 px
		// logo.
		int logoY = (int) ((GameConfig.height) - (logoImage.getPrefHeight() * 7) / 5);
		this.logoY = logoY;
		logoImage.setPosition(logoX, logoY);
		stage.addActor(logoImage);

		Texture playTexture = Assets.loadTexture("main/button_play.png");
		final Image playImage = new Image(playTexture);
		int playX = (int) (GameConfig.width - playImage.getPrefWidth()) / 2;
		// The play button sits two of its own heights below the logo's bottom edge.
		int playY = (int) (logoY - playImage.getPrefHeight() * 2);
		playImage.setPosition(playX, playY);
		playImage.setScale(buttonScale);
		stage.addActor(playImage);
		playImage.addListener(new InputListener() {
			// These listener fields are created once when the listener is built, so every press
			// shares the same sound and actions.
			Sound startSound = Gdx.audio.newSound(Gdx.files.internal("music/play.wav"));
			// The target is fixed from the button's position at this moment: 10 px lower, reached
			// in 0.2 s.
			Action moveAction = Actions.moveTo(playImage.getX(), playImage.getY() - 10, 0.2f);
			Action runAction = Actions.run(new Runnable() {

				@Override
				public void run() {
					PlayStats.logPlay(GameConfig.activity);
					game.setScreen(new GameScreen(game));
					startSound.dispose();
				}
			});

			// The screen switches only after the downward nudge has finished.
			Action sequenceAction = Actions.sequence(moveAction, runAction);

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (Prefs.isSoundOn()) {
					startSound.play();
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Starts the nudge-then-switch sequence when the touch is released.
				playImage.addAction(sequenceAction);
			}
		});

		Texture moreTexture = Assets.loadTexture("main/btn_more.png");
		Image moreImage = new Image(moreTexture);
		int moreX = (int) (GameConfig.width - moreImage.getPrefWidth()) / 2;
		int moreY = (int) (playY - moreImage.getPrefHeight() * 2);
		moreImage.setPosition(moreX, moreY);
		moreImage.setScale(buttonScale);
		stage.addActor(moreImage);
		moreImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens the more-games view only when the event came to the more button's own
				// listener actor.
				if (event.getListenerActor() == moreImage) {
					AdStats.logMore(GameConfig.activity);
					MoreGames.show(GameConfig.activity);
				}
			}
		});
	}

	private void loadAssets() {
		FileHandle fontFile = Gdx.files.internal("fnt/font.fnt");
		FileHandle fntImage = Gdx.files.internal("fnt/font.png");
		font = new BitmapFont(fontFile, fntImage, false);
		font.getData().setScale(0.8f, 0.8f);

		musicOnTexture = Assets.loadTexture("main/icon_music_yes.png");
		musicOffTexture = Assets.loadTexture("main/icon_music_no.png");
		musicOnDrawable = new TextureRegionDrawable(new TextureRegion(musicOnTexture));
		musicOffDrawable = new TextureRegionDrawable(new TextureRegion(musicOffTexture));

		soundOnTexture = Assets.loadTexture("main/icon_sound_yes.png");
		soundOffTexture = Assets.loadTexture("main/icon_sound_no.png");
		soundOnDrawable = new TextureRegionDrawable(new TextureRegion(soundOnTexture));
		soundOffDrawable = new TextureRegionDrawable(new TextureRegion(soundOffTexture));

		shareTexture = Assets.loadTexture("main/icon_share.png");
		rankTexture = Assets.loadTexture("main/icon_rank.png");

		// The whole icon row is laid out from the music-on texture: startX and the slot pitch come
		// from its width, and rowY is half its height.
		iconWidth = musicOnTexture.getWidth();
		startX = musicOnTexture.getWidth();
		rowY = musicOnTexture.getHeight() / 2;
		halfIconWidth = musicOnTexture.getWidth() / 2;
	}

	/**
	 * Each icon computes its own slot, so the order of these calls does not change the layout.
	 */
	private void addButtons() {
		addMusicButton();
		addSoundButton();
		addShareButton();
		addRankButton();
	}

	@Override
	public void dispose() {
		// Releases the font, both background textures and the music; the music is stopped before
		// it is disposed.
		shineImage = null;
		font.dispose();
		cloudTexture.dispose();
		skyTexture.dispose();

		if (bgMusic != null) {
			bgMusic.stop();
			bgMusic.dispose();
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.combined);

		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		// Called after stage.draw so the score text appears above the label image.
		drawHighestScore();
	}

	@Override
	public void update(float delta) {
	}

	@Override
	public void show() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
		// pause() paused the music itself, so the backend does not resume it.
		updateBgMusic();
	}

	@Override
	public void pause() {
		// The music is created lazily, so it may not exist yet when the app is paused.
		if (bgMusic != null) {
			bgMusic.pause();
		}
	}

	@Override
	public void onBackPressed() {
	}
}
