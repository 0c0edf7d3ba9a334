package game.main;

public class Packet {
	public Packet(short opcode) {
	}
}
