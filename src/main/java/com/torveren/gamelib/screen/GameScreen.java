/*
 * Runs a level-based block-popping board. Each frame render() first checks whether the board has
 * run out of moves. It then draws the sky and the blocks, letting blocks slide into empty
 * neighbouring cells, and handles a tap. Next the scene2d stage draws the HUD, flying blocks,
 * score popups and pause dialog, and the score text and star particles are drawn on top. A tap on
 * a plain block highlights its connected same-colour group in selectedCells, and tapping that same
 * group again pops it; super blocks pop a whole row, a column or both at once. Popping raises
 * score and fills poppedCells and activeEffects. Score compared with nextLevelScore drives the
 * level banner, and, once no moves remain, the next board or the game-over screen. The constructor
 * must finish initialize() before the first frame, since render() needs the board, textures and
 * HUD images it creates.
 */
package com.torveren.gamelib.screen;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import base.BaseScreen;

import com.aigame.ad.stat.StatReporter;
import com.aigame.engine.Assets;
import com.aigame.toolkit.utils.PathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.torveren.gamelib.GameApp;
import com.torveren.gamelib.bean.Board;
import com.torveren.gamelib.bean.Cell;
import com.torveren.gamelib.config.Colours;
import com.torveren.gamelib.config.GameConfig;
import com.torveren.gamelib.config.Prefs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GameScreen extends BaseScreen {
    /** 顶部起始位置px */
    private int hudTopY;
    /** 左边起始位置px */
    private int hudX;
    private int levelX;
    private int levelY;
    /**
     * Bottom-left corner of the current-score image; drawScores() places the score digits relative
     * to curScoreY.
     */
    private int curScoreX;
    private int curScoreY;
    /**
     * Where the current score text was last drawn, written by drawScores() each frame and read by
     * showScorePopup() as the point a popup label flies to; both stay 0 until the first frame has
     * drawn the scores.
     */
    private int scoreX;
    private int scoreY;

    /** 内容容器 */
    private Group effectGroup;

    private Image highestScoreLabel = null;// 最高记录
    private Image pauseButton;// 暂停按钮
    private Image levelLabel = null;// 关卡数
    private Image curScoreLabel = null;// 当前分数
    /**
     * Gap in pixels kept between the HUD images and the screen edges, and between stacked HUD
     * rows.
     */
    private int margin = 20;
    private int highestScore = 0;
    private int score;
    private int level = 1;
    /**
     * Score needed to finish the current level, taken from GameConfig.levelScores at the current
     * level number.
     */
    private int nextLevelScore = 0;

    private Board board;
    private Cell currentCell;
    private List<Cell> cellList;
    private Iterator<Cell> cellIterator;

    private Sound clearSound;
    private Sound cheersSound;
    private Music bgMusic;
    private Music gameOverSound;

    private Texture blockTextures[];
    private Texture tmpTexture;
    private Texture skyTexture;
    private Texture cloudTexture;
    private BitmapFont labelFont;
    private BitmapFont scoreFont;

    private Window pauseDialog = null;
    private ImageButton continueButton = null;
    private ImageButton restartButton = null;
    private ImageButton homeButton = null;
    private boolean paused = false;

    /**
     * The group highlighted by the last tap on a plain block; a later tap whose connected group
     * equals this set pops it.
     */
    private HashSet<Cell> selectedCells = new HashSet<Cell>();
    /**
     * Cells whose flying block has finished its fly-out; the count decides when
     * clearPoppedBlocks() empties the effect group.
     */
    private HashSet<Cell> poppedCells = new HashSet<Cell>();
    /**
     * Number of level banners shown since the last reset; checkLevelComplete() compares it with
     * level so the banner appears once per level.
     */
    private int levelUpCount = 0;

    private ParticleEffect starBlueFx;
    private ParticleEffect starGreenFx;
    private ParticleEffect starPurpleFx;
    private ParticleEffect starRedFx;
    private ParticleEffect starYellowFx;
    private ParticleEffectPool bluePool;
    private ParticleEffectPool greenPool;
    private ParticleEffectPool purplePool;
    private ParticleEffectPool redPool;
    private ParticleEffectPool yellowPool;
    /**
     * Particle effects still playing, kept in order; drawEffects() iterates a snapshot so it can
     * remove finished ones during the loop.
     */
    private SnapshotArray<ParticleEffectPool.PooledEffect> activeEffects = new SnapshotArray<ParticleEffectPool.PooledEffect>(
            true, 4, ParticleEffectPool.PooledEffect.class);

    private Color overlayColor;
    private Label.LabelStyle labelStyle;

    private boolean assetsLoaded;

    /**
     * The group for flying blocks is created first, then all setup runs so the screen can render
     * straight away.
     */
    public GameScreen(GameApp app) {
        super(app);

        effectGroup = new Group();
        initialize();
    }

    private void initParticles() {
        starBlueFx = new ParticleEffect();
        starBlueFx.load(Gdx.files.internal("particle/star_blue"),
                Gdx.files.internal("particle"));

        starGreenFx = new ParticleEffect();
        starGreenFx.load(Gdx.files.internal("particle/star_green"),
                Gdx.files.internal("particle"));

        starPurpleFx = new ParticleEffect();
        starPurpleFx.load(
                Gdx.files.internal("particle/star_purple"),
                Gdx.files.internal("particle"));

        starRedFx = new ParticleEffect();
        starRedFx.load(Gdx.files.internal("particle/star_red"),
                Gdx.files.internal("particle"));

        starYellowFx = new ParticleEffect();
        starYellowFx.load(
                Gdx.files.internal("particle/star_yellow"),
                Gdx.files.internal("particle"));

        // Each pool starts with room for 8 effects and keeps at most 15 freed ones; getEffect()
        // picks the pool by the popped cell's colour.
        bluePool = new ParticleEffectPool(starBlueFx, 8, 15);
        greenPool = new ParticleEffectPool(starGreenFx, 8, 15);
        purplePool = new ParticleEffectPool(starPurpleFx, 8, 15);
        redPool = new ParticleEffectPool(starRedFx, 8, 15);
        yellowPool = new ParticleEffectPool(starYellowFx, 8, 15);
    }

    private void loadAssets() {
        assetsLoaded = true;
        // Popup label colour: white at an alpha of 50/255, roughly 20% opacity.
        overlayColor = new Color(1, 1, 1, 50 / 255f);
        skyTexture = Assets.loadTexture("main/bg_sky.png");
        cloudTexture = Assets.loadTexture("main/bg_cloud.png");

        clearSound = Gdx.audio.newSound(Gdx.files.internal("music/clear.wav"));
        cheersSound = Gdx.audio.newSound(Gdx.files.internal("music/cheers.wav"));
        gameOverSound = Gdx.audio.newMusic(Gdx.files.internal("music/gameover.wav"));

        // Indexed by Colours ordinal in addBlockActor() and drawBoard(), so the order of these 13
        // textures has to follow the order of the Colours constants.
        blockTextures = new Texture[] {
                Assets.loadTexture("block/fog.png"),
                Assets.loadTexture("block/bear.png"),
                Assets.loadTexture("block/cat.png"),
                Assets.loadTexture("block/duck.png"),
                Assets.loadTexture("block/pig.png"),
                Assets.loadTexture("block/super_horizontal.png"),
                Assets.loadTexture("block/super_vertical.png"),
                Assets.loadTexture("block/super_2ways.png"),
                Assets.loadTexture("block/fog_focus.png"),
                Assets.loadTexture("block/bear_focus.png"),
                Assets.loadTexture("block/cat_focus.png"),
                Assets.loadTexture("block/duck_focus.png"),
                Assets.loadTexture("block/pig_focus.png") };

        scoreFont = new BitmapFont(
                Gdx.files.internal("fonts/score2.fnt"),
                Gdx.files.internal("fonts/score2.png"),
                false);
        labelFont = new BitmapFont(
                Gdx.files.internal("fnt/font.fnt"),
                Gdx.files.internal("fnt/font.png"),
                false);
        labelStyle = new Label.LabelStyle(scoreFont, overlayColor);// 弹出数字
    }

    /**
     * 游戏面板上显示的图片
     */
    private void buildHud() {
        /** 初始化顶部的文字 */
        Texture highestScoreTexture = Assets.loadTexture(PathUtils.join(
                GameConfig.assetDir,
                "highest_score.png"));
        highestScoreLabel = new Image(
                highestScoreTexture);
        hudX = 0;
        // The top HUD row sits margin pixels below the screen top; for example, a height of 800
        // and a 60-pixel image give 800 - 60 - 20 = 720.
        hudTopY = (int) (GameConfig.height - highestScoreLabel.getHeight())
                - margin;
        highestScoreLabel.setPosition(hudX, hudTopY);

        stage.addActor(highestScoreLabel);

        /** 初始化 暂停按钮 */
        Texture pauseTexture = Assets.loadTexture("game/btn_pause.png");
        pauseButton = new Image(pauseTexture);
        // Top-right corner, inset by margin from both the top and the right edge.
        int pauseY = (int) (GameConfig.height - pauseButton.getHeight())
                - margin;
        int pauseX = (int) (GameConfig.width - pauseButton.getWidth())
                - margin;
        pauseButton.setPosition(pauseX, pauseY);
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignored while a pause dialog is already open, so repeated taps do not stack
                // dialogs.
                if (!paused) {
                    showPauseMenu();
                }
            }
        });
        stage.addActor(pauseButton);

        /** 初始化玩家玩几个关 */
        Texture levelTexture = Assets.loadTexture(PathUtils.join(GameConfig.assetDir, "level.png"));
        levelLabel = new Image(levelTexture);
        levelX = hudX;
        // The level row sits directly under the top row, one margin lower, at the same left edge.
        levelY = (int) (hudTopY - levelLabel.getHeight() - margin);
        levelLabel.setPosition(levelX, levelY);
        stage.addActor(levelLabel);

        Texture curScoreTexture = Assets.loadTexture(PathUtils.join(
                GameConfig.assetDir,
                "cur_score.png"));
        curScoreLabel = new Image(
                curScoreTexture);
        // Centred horizontally using the texture width, then stacked one margin under the level
        // row.
        curScoreX = (GameConfig.width - curScoreTexture.getWidth())
                / 2;
        curScoreY = (int) (levelY - curScoreLabel.getHeight()
                - margin);
        curScoreLabel.setPosition(curScoreX, curScoreY);
        stage.addActor(curScoreLabel);
    }

    /** 释放资源 */
    @Override
    public void dispose() {
        // bgMusic is only created by startBgMusic() when music is on, so it is released under the
        // same preference check.
        if (Prefs.isMusicOn()) {
            if (null != bgMusic) {
                bgMusic.stop();
                bgMusic.dispose();
            }
        }
        if (null != clearSound) {
            clearSound.stop();
            clearSound.dispose();
        }
        if (null != cheersSound) {
            cheersSound.stop();
            cheersSound.dispose();
        }
        gameOverSound.dispose();
        for (Texture t : blockTextures) {
            t.dispose();
        }
        skyTexture.dispose();
        cloudTexture.dispose();
        labelFont.dispose();
        scoreFont.dispose();
        stage.clear();
        stage.dispose();
    }

    private boolean isMatch(HashSet<Cell> currentSelectedCells) {
        // Equality of the two sets relies on Cell equals and hashCode; the size comparison only
        // short-cuts groups of different size.
        return selectedCells.size() == currentSelectedCells.size()
                && currentSelectedCells.equals(selectedCells);
    }

    private ParticleEffectPool.PooledEffect getEffect(Cell cell) {
        // Focused colours map to their own star pool; any other colour, a super block for
        // instance, falls back to the blue pool.
        switch (cell.getBlock().getColour()) {
        case CAT_FOCUS:
            return bluePool.obtain();
        case FOG_FOCUS:
            return greenPool.obtain();
        case BEAR_FOCUS:
            return purplePool.obtain();
        case PIG_FOCUS:
            return redPool.obtain();
        case DUCK_FOCUS:
            return yellowPool.obtain();
        default:
            return bluePool.obtain();
        }
    }

    /**
     * 消除时，添加飞出的方块
     */
    private void addBlockActor(final Cell cell) {
        // The image starts where the block is drawn, vertical offset included, so the fly-out
        // begins from the visible block.
        Actor actor = new Image(
                blockTextures[cell.getBlock().getColour().ordinal()]);
        actor.setPosition(cell.getBlock().getBounds().getX(),
                cell.getBlock().getBounds().getY() + cell.getBlock().getOffsetY());

        // A random spin of up to 85 degrees either way and a final scale between 0.80 and 1.21
        // make each flying block look different.
        int rotation = MathUtils.random(-85, 85);
        int ym = MathUtils.random(-32, 0);
        float scale = MathUtils.random(0.80f, 1.21f);

        // For 0.3 seconds the block moves 32 pixels right and ym + 32 pixels up, so 0 to 32
        // pixels, while it spins and scales at the same time.
        ParallelAction flyOut = Actions.parallel(
                Actions.moveBy(32, ym + 32, 0.3f,
                        Interpolation.linear),
                Actions.rotateBy(rotation, 0.3f, Interpolation.linear),
                Actions.scaleTo(scale, scale, 0.3f, Interpolation.circle));

        // It then takes 0.2 seconds to drop to y = -192 under its column, below the screen bottom,
        // and only after that is the cell recorded in poppedCells.
        MoveToAction setPos = new MoveToAction();
        setPos.setPosition(cell.getBlock().getBounds().getX(), -192);
        setPos.setDuration(0.2f);
        actor.addAction(Actions.sequence(flyOut,
                setPos,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        poppedCells.add(cell);
                    }
                })));
        effectGroup.addActor(actor);
        // Re-adding the group moves it to the end of the stage's children, so the flying blocks
        // draw above the HUD images.
        stage.addActor(effectGroup);
    }

    private void showLevelComplete() {
        /** level complete */
        final Texture texture = new Texture(
                Gdx.files.internal("game/level_complete.png"));
        Image levelCompleteImage = new Image(texture);
        // Placed at two fifths of the screen width, using integer division so a width of 480 gives
        // 192, and at half the height.
        levelCompleteImage.setPosition(
                GameConfig.width * 2 / 5,
                GameConfig.height * 2 / 4);
        // Drawn at half size; the move that follows heads for a point one prefWidth and one
        // prefHeight past the top-right corner over 3 seconds.
        levelCompleteImage.setScale(0.5f);
        // Once off screen the banner is removed and its texture released.
        SequenceAction act = Actions.sequence(Actions.moveTo(
                GameConfig.width + levelCompleteImage.getPrefWidth(),
                GameConfig.height + levelCompleteImage.getPrefHeight(), 3.0f),
                Actions.removeActor(), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        texture.dispose();
                    }
                }));
        stage.addActor(levelCompleteImage);
        levelCompleteImage.addAction(act);
    }

    private void addEffect(Cell cell) {
        ParticleEffectPool.PooledEffect fx = getEffect(cell);
        // Half a cell is added, so the effect starts at the cell centre measured from the origin.
        // Column 2, row 3 gives (120, 168).
        fx.setPosition(cell.getCol() * Board.CELL_SIZE + Board.CELL_SIZE / 2,
                cell.getRow() * Board.CELL_SIZE + Board.CELL_SIZE / 2);
        activeEffects.add(fx);
    }

    private void showPauseMenu() {
        // Set first so handleTouch() ignores board taps while the dialog is up; each of the three
        // buttons resets it.
        paused = true;

        String pausePath = PathUtils.join(
                GameConfig.assetDir, "pause_bg.png");
        Texture bgTexture = new Texture(
                Gdx.files.internal(pausePath));
        Texture.TextureFilter linear = Texture.TextureFilter.Linear;
        bgTexture.setFilter(linear,
                linear);

        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(bgTexture));
        BitmapFont pauseFont = new BitmapFont(
                Gdx.files.internal("fnt/font.fnt"),
                Gdx.files.internal("fnt/font.png"),
                false);
        Window.WindowStyle style = new Window.WindowStyle(
                pauseFont,
                pauseFont.getColor(),
                background);
        // Held in a final local so the button listeners can remove this dialog.
        final Dialog pauseDialog = new Dialog("pauseDialog",
                style);
        pauseDialog.setWidth(bgTexture.getWidth());
        pauseDialog.setHeight(bgTexture.getHeight());
        // Centred on screen using the background texture's size.
        pauseDialog.setPosition(GameConfig.width / 2
                - bgTexture.getWidth() / 2, GameConfig.height / 2
                - bgTexture.getHeight() / 2);

        /** Buttons */
        Texture continueTexture = new Texture(
                Gdx.files.internal("game/btn_continue.png"));
        Texture restartTexture = new Texture(
                Gdx.files.internal("game/btn_restart.png"));
        Texture homeTexture = new Texture(
                Gdx.files.internal("game/btn_home.png"));
        continueTexture.setFilter(linear,
                linear);
        restartTexture.setFilter(linear,
                linear);
        homeTexture.setFilter(linear,
                linear);

        TextureRegionDrawable continueDrawable = new TextureRegionDrawable(
                new TextureRegion(continueTexture));
        TextureRegionDrawable restartDrawable = new TextureRegionDrawable(
                new TextureRegion(restartTexture));
        TextureRegionDrawable homeDrawable = new TextureRegionDrawable(new TextureRegion(homeTexture));

        continueButton = new ImageButton(
                continueDrawable);
        restartButton = new ImageButton(
                restartDrawable);
        homeButton = new ImageButton(homeDrawable);

        // Restart is centred horizontally on the background, with its bottom edge two thirds of
        // its height below the middle. Continue and home sit left and right of it, with a gap of
        // half the restart width when all buttons share a width. For example, a 400-wide
        // background and 80-wide buttons give continue 40, restart 160 and home 280.
        float rbX = bgTexture.getWidth() / 2
                - restartButton.getWidth() / 2f;
        float rbY = bgTexture.getHeight() / 2
                - restartButton.getHeight() * 2f / 3f;
        float halfRbWidth = restartButton.getWidth() / 2f;
        float cbX = rbX - continueButton.getWidth()
                - halfRbWidth;
        float hbX = homeButton.getWidth() + rbX
                + halfRbWidth;
        restartButton.setPosition(rbX, rbY);// 重新开始
        restartButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseDialog.remove();
                paused = false;
                // Starts a fresh board at level 1 with a score of 0, still on this same screen.
                resetState();
            }
        });

        continueButton.setPosition(cbX, rbY);// 继续
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pauseDialog.remove();
                paused = false;
            }
        });

        homeButton.setPosition(hbX, rbY);// 首页
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(new MenuScreen(game));
                paused = false;
            }
        });

        pauseDialog.addActor(continueButton);
        pauseDialog.addActor(restartButton);
        pauseDialog.addActor(homeButton);
        pauseDialog.show(stage);
    }

    private void update() {
        // Touch handling runs before the cleanup, and a pop empties poppedCells first, so in the
        // same frame the cleanup never removes blocks from a pop that just started.
        handleTouch();
        clearPoppedBlocks();
    }

    private void clearPoppedBlocks() {
        // Once more than two fly-outs have finished, every actor in the effect group is removed,
        // its actions are dropped and the recorded cells are forgotten.
        if (poppedCells.size() > 2) {
            poppedCells.clear();
            effectGroup.clearChildren();
            effectGroup.clearActions();
        }
    }

    private void drawEffects(SpriteBatch batch) {
        // begin() returns a snapshot, so removeValue() inside the loop changes the live array
        // without disturbing this pass; n is read before any removal.
        ParticleEffectPool.PooledEffect[] effects = activeEffects.begin();
        int n = activeEffects.size;
        for (int i = 0; i < n; i++) {
            ParticleEffectPool.PooledEffect effect = effects[i];
            // Drawing with the frame delta also advances the effect's simulation.
            effect.draw(batch,
                    Gdx.graphics.getDeltaTime());
            if (effect.isComplete()) {
                activeEffects.removeValue(effect, true);
            }
        }
        activeEffects.end();
    }

    private void drawScores() {
        // The scale is set every frame before measuring, because getCapHeight() follows the font's
        // current scale.
        labelFont.getData().setScale(0.8f);

        String txt = String.valueOf(highestScore);
        int textX = (int) (highestScoreLabel.getPrefWidth() * 5.5)
                / 10;// 得分：
        // BitmapFont takes y as the top of capital letters, so adding capHeight to half the free
        // space centres the digits vertically on the image.
        int textY = (int) (hudTopY
                + (highestScoreLabel.getPrefHeight() - labelFont.getCapHeight()) / 2f
                + labelFont.getCapHeight());
        labelFont.draw(batch, txt, textX, textY);

        // Your Level:
        txt = String.valueOf(level);
        // The level number sits at a quarter of the level image width and the next-level target at
        // 72% of it, both 4 pixels above centre.
        textX = (int) (levelLabel.getPrefWidth() * 2.5f) / 10;
        textY = (int) (levelY
                + (levelLabel.getPrefHeight() - labelFont.getCapHeight()) / 2f + labelFont.getCapHeight()
                + 4.0f);
        labelFont.draw(batch, txt, textX, textY);

        // Next Level:
        txt = String.valueOf(nextLevelScore);
        textX = (int) (levelLabel.getPrefWidth() * 7.2f) / 10;
        textY = (int) (levelY
                + (levelLabel.getPrefHeight() - labelFont.getCapHeight()) / 2f + labelFont.getCapHeight()
                + 4.0f);
        labelFont.draw(batch, txt, textX, textY);

        // your score:
        txt = String.valueOf(score);

        // Starts at 45% of the screen width and moves left by one space advance per digit, so
        // longer scores grow leftward; a width of 480 and three digits give 216 minus three
        // advances.
        textX = (int) (GameConfig.width * 4.5 / 10.0f
                - labelFont.getSpaceXadvance() * txt.length());
        textY = (int) (curScoreY + ((curScoreLabel.getPrefHeight() / 2f)
                - labelFont.getCapHeight()) / 2f + labelFont.getCapHeight()
                + 4.0f);
        scoreX = textX;
        scoreY = textY;
        labelFont.draw(batch, txt, textX, textY);
        // The level-complete check runs from here, once per frame after the scores are drawn.
        checkLevelComplete();
    }

    private void handleTouch() {
        // While the pause dialog is open, touches belong to it and not to the board under it.
        if (!Gdx.input.justTouched() || paused) {
            return;
        }

        if (assetsLoaded) {
            assetsLoaded = false;
        }

        // Screen coordinates run y downward; unproject converts the tap into the camera's world
        // coordinates, which the block bounds are compared in.
        Vector3 touch = new Vector3();
        touch.set(Gdx.input.getX(),
                Gdx.input.getY(), 0.0f);
        camera.unproject(touch);

        cellList = board.getCellList();
        cellIterator = cellList.iterator();
        // Every filled cell is tested and the loop keeps going after a hit; the hit test uses the
        // bounds without the drop offset.
        while (cellIterator.hasNext()) {
            currentCell = cellIterator.next();
            if (!currentCell.isFilled()) {
                continue;
            }
            if (currentCell.getBlock().getBounds()
                    .contains(touch.x, touch.y)) {
                /** horizontal operation */
                if (currentCell.getBlock().getColour() == Colours.SUPER_HORIZONTAL) {
                    if (Prefs.isSoundOn()) {
                        cheersSound.play();
                    }
                    // Emptied so the cleanup counts only the fly-outs from this pop.
                    poppedCells.clear();
                    // Every cell in the tapped super block's row gets a flying block and an effect
                    // and is then cleared.
                    for (Cell cell : board.getRowCells(
                            currentCell.getRow())) {
                        popCell(cell);
                        cell.clear();
                    }
                    showScorePopup(board.getRowCells(currentCell.getRow())
                            .size(), touch);
                }
                /** vertical operation */
                else if (currentCell.getBlock().getColour() == Colours.SUPER_VERTICAL) {
                    if (Prefs.isSoundOn()) {
                        cheersSound.play();
                    }
                    poppedCells.clear();
                    for (Cell cell : board.getColumnCells(
                            currentCell.getCol())) {
                        popCell(cell);
                        cell.clear();
                    }
                    showScorePopup(board.getColumnCells(currentCell.getCol())
                            .size(), touch);
                }
                /** 2 ways operation */
                else if (currentCell.getBlock().getColour() == Colours.SUPER_2WAYS) {
                    if (Prefs.isSoundOn()) {
                        cheersSound.play();
                    }
                    poppedCells.clear();
                    for (Cell cell : board.getRowCells(
                            currentCell.getRow())) {
                        popCell(cell);
                        cell.clear();
                    }
                    for (Cell cell : board.getColumnCells(
                            currentCell.getCol())) {
                        popCell(cell);
                        cell.clear();
                    }
                    // The cell where the row and the column cross counts in both sizes, so it adds
                    // to the score twice.
                    showScorePopup(board.getRowCells(currentCell.getRow())
                            .size() + board.getColumnCells(currentCell.getCol())
                                    .size(), touch);
                }
                /** normal operation */
                else {
                    HashSet<Cell> currentSelectedCells = new HashSet<Cell>();
                    // Collects the same-colour cells connected to the tapped one; a group of a
                    // single cell never starts a selection.
                    currentSelectedCells = currentCell.getBoard().findConnected(
                            currentCell.getCol(), currentCell.getRow(),
                            currentCell.getBlock().getColour(), currentSelectedCells);
                    if (currentSelectedCells.size() >= 2) {
                        // A second tap on the already highlighted group pops it; a tap on a
                        // different group of two or more moves the highlight there instead.
                        if (isMatch(currentSelectedCells)) {
                            poppedCells.clear();
                            if (Prefs.isSoundOn()) {
                                clearSound.play();
                            }
                            for (Cell cell : currentSelectedCells) {
                                popCell(cell);
                                cell.clear();
                            }

                            // 显示分数
                            showScorePopup(
                                    currentSelectedCells.size(),
                                    touch);
                            clearSelection();
                        } else {
                            clearSelection();
                            for (Cell cell : currentSelectedCells) {
                                selectCell(cell);
                            }
                        }
                    } else {
                        clearSelection();
                    }
                }
            }
        }
    }

    private void refillBoard() {
        // Fills each empty cell, possibly with a super block, and lifts its block so it is drawn
        // above its resting place.
        for (Cell cell : board.getCellList()) {
            if (!cell.isFilled()) {
                boolean hasSuper = board.hasSuperBlock();
                // With no super block on the board, a count of 1 and no moves left, the cell
                // becomes a two-way super, so a tappable block is placed.
                if (!hasSuper
                        && board.getCount() == 1
                        && !board.hasMoves()) {
                    cell.setColour(Colours.SUPER_2WAYS);
                } else if (!hasSuper) {
                    // roll ranges from 0 to 17, so about one empty cell in 18 turns super.
                    int roll = (int) (Math.random() * 18);
                    if (roll == 1) {
                        // A cell that fails any one of the three checks gets the two-way super
                        // instead of a random super.
                        if (cell.canTurnSuper() && cell.canTurnHorizontal()
                                && cell.canTurnVertical()) {
                            cell.turnRandomSuper();
                        } else {
                            cell.setColour(
                                    Colours.SUPER_2WAYS);
                        }
                    } else {
                        cell.setRandomColour();
                    }
                } else {
                    cell.setRandomColour();
                }

                // The offset raises the drawn block by 64 pixels; when the previous cell is
                // filled, the offset becomes that block's offset plus 200 instead, stacking new
                // blocks higher in list order.
                cell.getBlock().setOffsetY(
                        cell.getBlock().getOffsetY() + 64);
                if (cell.getPrevious().isFilled()) {
                    cell.getBlock().setOffsetY(
                            cell.getPrevious().getBlock().getOffsetY() + 200);
                }
            }
        }
    }

    private void selectCell(Cell cell) {
        // 添加到selectCells中
        selectedCells.add(cell);
        // Toggling focus gives the block its highlighted look; clearSelection() toggles it again
        // to undo this.
        cell.toggleFocus(cell.getBlock().getColour());
    }

    private void showScorePopup(int cellCount, Vector3 position) {
        // Points grow with group size: n cells give n*10*(n-1), so 2 cells score 20, 3 score 60
        // and 5 score 200.
        int points = cellCount * 10;
        points += (cellCount - 2) * points;
        score += points;

        Actor scoreActor = new Label(
                String.valueOf(points),
                labelStyle);
        // The label starts centred on the tap and flies to the score text in one second, then
        // removes itself.
        scoreActor.setPosition(position.x
                - scoreActor.getWidth() / 2f,
                position.y);
        MoveToAction moveToScore = new MoveToAction();
        moveToScore.setPosition(scoreX, scoreY);
        moveToScore.setDuration(1);
        scoreActor.addAction(Actions.sequence(moveToScore,
                new RemoveActorAction()));
        stage.addActor(scoreActor);
    }

    private void advanceLevel() {
        if (!board.hasMoves()) {
            // Advancing needs the target score, as the level-complete banner does; a lower score ends
            // the game. This runs every frame, so it acts as soon as hasMoves() turns false.
            if (score >= nextLevelScore) {
                // A new Board replaces the old one and is filled, and nextLevelScore moves to the
                // next level's entry.
                level++;
                nextLevelScore = GameConfig.levelScores.get(level);
                board = new Board();
                refillBoard();
            } else {
                endGame();
            }
        }
    }

    private void checkLevelComplete() {
        // After a reset levelUpCount trails level by one, so reaching the target raises it to
        // equal level and stops repeats until advanceLevel() raises level. Level 1 with a count of
        // 0 shows the banner once, when the score reaches the first target.
        if (score >= nextLevelScore && level > levelUpCount) {
            levelUpCount++;
            if (Prefs.isSoundOn()) {
                cheersSound.play();
            }
            showLevelComplete();
        }
    }

    private void clearSelection() {
        // Each highlighted cell that still holds a block has its focus toggled back before the set
        // is emptied.
        for (Iterator<Cell> iterator = selectedCells.iterator(); iterator
                .hasNext();) {
            Cell cell = iterator.next();
            if (cell.getBlock() != null) {
                cell.toggleFocus(cell.getBlock().getColour());
            }
        }
        selectedCells.clear();
    }

    private void popCell(Cell cell) {
        // Only cells that hold a block get a flying actor and a star effect.
        if (null != cell && cell.getBlock() != null) {
            addBlockActor(cell);
            addEffect(cell);
        }
    }

    private void endGame() {
        if (bgMusic != null) {
            bgMusic.stop();
            bgMusic.dispose();
        }
        // The final score is always saved as the last score, and as the best only when it beats
        // the stored best.
        Prefs.setLastScore(score);

        int best = Prefs.getBestScore();

        if (score > best) {
            Prefs.setBestScore(score);
        }
        // The game-over event is reported with the asset directory before the screen switches.
        StatReporter.reportGameOver(GameConfig.assetDir);
        game.setScreen(new GameOverScreen(game));
    }

    private void drawBoard() {
        // Sky and cloud layers are stretched over the whole screen before any block is drawn.
        batch.draw(skyTexture, 0, 0, GameConfig.width,
                GameConfig.height);
        batch.draw(cloudTexture, 0, 0, GameConfig.width,
                GameConfig.height);

        cellList = board.getCellList();
        cellIterator = cellList.iterator();
        while (cellIterator.hasNext()) {
            currentCell = cellIterator.next();
            if (!currentCell.isFilled()) {
                continue;
            }
            // A filled cell shifts into an empty next cell, or failing that into an empty previous
            // one, one move per visit; over repeated frames the blocks settle.
            if (!currentCell.isLast()
                    && !currentCell.getNext().isFilled()) {
                currentCell.getBoard().moveCell(currentCell,
                        currentCell.getNext());
            } else if (!currentCell.isFirst()
                    && !currentCell.getPrevious().isFilled()) {
                currentCell.getBoard().moveCell(currentCell,
                        currentCell.getPrevious());
            }
            // Checked again because a move may have emptied this cell; the block's update() runs
            // before it is drawn at its bounds raised by its offset.
            if (currentCell.isFilled()) {
                tmpTexture = blockTextures[currentCell.getBlock().getColour()
                        .ordinal()];
                currentCell.getBlock().update();
                batch.draw(tmpTexture, currentCell.getBlock().getBounds()
                        .getX(),
                        currentCell.getBlock().getBounds()
                                .getY()
                                + currentCell.getBlock().getOffsetY());
            }
        }
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    @Override
    public void resume() {
        // pause() paused the music itself, so the backend does not resume it.
        if (null != bgMusic) {
            bgMusic.play();
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void render(float delta) {
        /** Clear the screen */
        Gdx.gl.glClearColor(0, 0, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Level progress is checked before anything is drawn, so a level change or a game over
        // acts on last frame's board.
        advanceLevel();

        camera.update();
        batch.setProjectionMatrix(
                camera.combined);

        /** 画背景和方块 */
        batch.begin();
        drawBoard();
        batch.end();

        /** 处理触摸事件 */
        update();

        /** 绘画当前的舞台状态 */
        stage.act(Gdx.graphics.getDeltaTime());
        // Stage actors (HUD, flying blocks, popups, dialog) act and draw between the batch passes,
        // so the score text and the particles appear above them.
        stage.draw();

        /** 在游戏界面上添加当前最高记录，当前分数，游戏进度分数 */
        batch.begin();
        drawScores();
        batch.end();
        /** 爆炸特效 */
        batch.begin();
        // Particles get their own pass, drawn last, so they appear above the score text.
        drawEffects(batch);
        batch.end();
    }

    @Override
    public void pause() {
        // Any failure while pausing the music is printed and swallowed, so pausing the app goes
        // on.
        try {
            if (null != bgMusic) {
                bgMusic.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update(float delta) {
    }

    private void initialize() {
        // Assets load before the HUD and the board; resetState() builds the first board and reads
        // the stored best score, and particles load last because only taps use them.
        loadAssets();
        buildHud();
        startBgMusic();
        resetState();
        initParticles();
    }

    private void startBgMusic() {
        if (Prefs.isMusicOn()) {
            // Music is created only when the preference is on, and it loops until it is paused,
            // stopped or disposed.
            bgMusic = Gdx.audio.newMusic(Gdx.files.internal("music/bg.mp3"));
            bgMusic.setLooping(true);
            bgMusic.play();
        }
    }

    private void resetState() {
        // A new Board is filled; highestScore shows the stored best, which endGame() updates only
        // on game over.
        board = new Board();
        refillBoard();
        highestScore = Prefs.getBestScore();
        score = 0;
        level = 1;
        levelUpCount = 0;
        // The first level's target comes from entry 1 of GameConfig.levelScores.
        nextLevelScore = GameConfig.levelScores.get(1);
    }
}
