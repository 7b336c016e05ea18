// Stand-in for the game client that the updater starts: not the game, only a main that
// prints the arguments it got and ends the process, as a client that closes ends the updater.

public class GameClient {
	public static void main(String[] args) {
		System.out.println("game client started with arguments: " + String.join(" ", args));
		System.exit(0);
	}
}
