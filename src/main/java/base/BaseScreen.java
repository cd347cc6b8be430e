/*
 * Base of every screen. The constructor builds a y-up camera sized to GameConfig's 480 x 800
 * world, one SpriteBatch and a Stage over both, then sends all input to that stage. Subclasses
 * supply update and onBackPressed.
 */
package base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.torveren.gamelib.GameApp;
import com.torveren.gamelib.config.GameConfig;

public abstract class BaseScreen implements Screen {

	protected GameApp game;
	protected Stage stage;
	protected SpriteBatch batch;
	protected OrthographicCamera camera;

	public BaseScreen(GameApp game) {
		this.game = game;
		camera = new OrthographicCamera();
		camera.setToOrtho(false, GameConfig.width, GameConfig.height);
		batch = new SpriteBatch();
		// The stage shares the camera and the batch, so it draws in the same 480 x 800 world.
		stage = new Stage(new StretchViewport(GameConfig.width, GameConfig.height, camera), batch);
		// This runs in the constructor, so the screen built most recently takes the touches, even
		// before setScreen shows it.
		Gdx.input.setInputProcessor(stage);
	}

	public abstract void update(float delta);

	public abstract void onBackPressed();
}
