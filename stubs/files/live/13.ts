stand-in media for the hotel server stub: live/13.ts
