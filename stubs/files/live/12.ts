stand-in media for the hotel server stub: live/12.ts
